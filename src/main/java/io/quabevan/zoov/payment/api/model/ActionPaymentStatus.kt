/*
 * Maps the action status to and from its integer wire code through a Gson adapter attached by
 * annotation. Serializing writes the enum's value, and deserializing looks the integer up by that
 * value.
 */
package io.quabevan.zoov.payment.api.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(ActionPaymentStatus.StateSerializer::class)
enum class ActionPaymentStatus(val value: Int) {
    UNSET(0),
    NO_ACTION_REQUIRED(1),
    ACTION_REQUIRED(2),
    FAIL(3);


    companion object {
        /**
         * This is a linear search over the entries, so an unknown code such as 7 returns null
         * instead of throwing.
         */
        fun fromValue(value: Int) = values().firstOrNull { it.value == value }
    }

    inner class StateSerializer : JsonSerializer<ActionPaymentStatus>, JsonDeserializer<ActionPaymentStatus> {
        override fun serialize(src: ActionPaymentStatus, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            JsonPrimitive(src.value)

        /**
         * Reading asInt needs a numeric element, and codes with no matching entry deserialize to
         * null.
         */
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
            ActionPaymentStatus.fromValue(json.asInt)
    }
}
