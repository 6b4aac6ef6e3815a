/*
 * Maps each socket message type string to an enum constant; fromType looks the string up in a map
 * built once from all constants and returns null for any unknown string.
 */
package io.quabevan.zoov.network.api.socket.model

enum class MessageType(val type: String) {
    START("start"),
    RESUME("resume"),
    PAUSE("pause"),
    END_VERIFY("end_verify"),
    END_APPLY("end_apply"),
    START_CONFIRM("start_confirm"),
    BIKE_STATE_EXTENDED("bike_state"),
    WRITE_BIKE_STATE("write_bike_state"),
    AUTHENTICATION("authentication"),
    PRODUCT_ERROR("product_error"),
    PAIRED_RFID_TAG("rfid_tag");

    companion object {
        private val byType = values().associateBy { it.type }
        fun fromType(type: String): MessageType? = byType[type]
    }
}
