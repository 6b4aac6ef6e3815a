package io.quabevan.zoov.network.model.user

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/**
 * Gson reads and writes an opt-in as its integer value, not its constant name.
 */
@JsonAdapter(OptInType.Serializer::class)
enum class OptInType(val value: Int) {
    /**
     * The user has accepted the Terms and Conditions
     */
    OPT_IN_TYPE_TERMS_AND_CONDITIONS(1),

    /**
     * The user has accepted the Privacy Policy
     */
    OPT_IN_TYPE_PRIVATE_POLICY(2),

    /**
     * The user wants to get the newsletter.
     */
    OPT_IN_TYPE_NEWSLETTER(3),

    /**
     * The user accepts that he will receive information by email.
     */
    OPT_IN_TYPE_INVOICE_SUBSCRIPTION_LEASING(4),
    OPT_IN_TYPE_INVOICE_SUBSCRIPTION_SHARING(5),
    /**
     * No constant has value 6, so a 6 on the wire resolves to null.
     */
    OPT_IN_TYPE_GEOLOCATION_SHARING(7),
    OPT_IN_TYPE_GEOLOCATION_LEASING(8);

    companion object {

        /**
         * Linear scan over all constants; returns null rather than throwing when no constant has
         * this value.
         */
        fun fromValue(value: Int): OptInType? {
            for (status in values()) {
                if (status.value == value) {
                    return status
                }
            }
            return null
        }
    }

    inner class Serializer : JsonSerializer<OptInType>, JsonDeserializer<OptInType> {
        override fun serialize(
            src: OptInType,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement = JsonPrimitive(src.value)


        /**
         * An unknown integer becomes a null opt-in type instead of failing the whole parse.
         */
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): OptInType? = fromValue(json.asInt)
    }
}
