package io.quabevan.zoov.api.trip.model.response

import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.core.api._base.BaseApiResponse
import io.quabevan.zoov.network.model.recovery.PaymentInfo

/** The envelope with the payment the backend started for it, when one needs the user. */
class StupidOverrideOfBaseApiResponseForPrePayment<T>(
    data: T? = null,
    @SerializedName("payment_info") val paymentInfo: PaymentInfo? = null,
) : BaseApiResponse<T>(data)
