package io.quabevan.zoov.view.payment_method

import android.content.Context
import io.quabevan.zoov.core.model.ErrorCode
import io.quabevan.zoov.core.model.ServiceError
import java.io.IOException

/**
 * The user message of a failed payment call: the backend's code when the error body carries one,
 * no internet for a network failure, else the generic error.
 */
internal fun Throwable.toPaymentErrorMessage(context: Context): String =
    when (val error = if (this is ServiceError) this else ServiceError.from(this, ServiceError.UserServiceError::class.java)) {
        is ServiceError -> ErrorCode.getUserMessage(context, error, 0)
        is IOException -> context.getString(io.quabevan.zoov.core.R.string.error_no_internet)
        else -> context.getString(io.quabevan.zoov.core.R.string.error_message_error_occurred)
    }
