/*
 * Maps the backend's numeric error codes to user messages and picks the message to show for a
 * ServiceError.
 */
package io.quabevan.zoov.core.model

import android.content.Context
import androidx.annotation.StringRes
import io.quabevan.zoov.core.R

/**
 * E.g. an error with PHONE_ALREADY_USED shows that code's own message. An error with UNKNOWN or no
 * code shows defaultMessage, or the generic message when defaultMessage is 0.
 */
object ErrorCode {

    /** Error codes of the backend services, each with the message shown to the user. */
    enum class ZoovErrorCode(val value: Int, @StringRes val message: Int) {
        /**
         * Its message is the same one used as the generic fallback.
         */
        UNKNOWN(0, R.string.error_message_error_occurred),
        INVALID_ARGUMENT(3, R.string.error_invalid_argument),
        NOT_FOUND(5, R.string.error_not_found),
        DISCOUNT_CODE_INVALID(1002, R.string.error_discount_code_invalid),
        PHONE_ALREADY_USED(2002, R.string.error_phone_already_used);

        /**
         * Searches by value: 1002 gives DISCOUNT_CODE_INVALID, and 4 gives null.
         */
        companion object {
            /** A code the app does not know gives null. */
            fun fromValue(value: Int): ZoovErrorCode? = values().firstOrNull { it.value == value }
        }
    }

    /**
     * The user message of a service error: the message of its code, else `defaultMessage` when it
     * is a string resource, else the generic error message.
     */
    fun getUserMessage(context: Context, error: ServiceError, @StringRes defaultMessage: Int): String =
        context.getString(
            error.code?.takeIf { it != ZoovErrorCode.UNKNOWN }?.message
                ?: defaultMessage.takeIf { it != 0 }
                ?: R.string.error_message_error_occurred
        )
}
