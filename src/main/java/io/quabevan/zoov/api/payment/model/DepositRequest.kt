package io.quabevan.zoov.api.payment.model

import com.google.gson.annotations.SerializedName

/** Amount in cents. */
data class DepositRequest(
    @SerializedName("amount") val amount: Int,
    @SerializedName("user_id") val userId: String
)
