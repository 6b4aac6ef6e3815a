package io.quabevan.zoov.api.payment.model

import com.google.gson.annotations.SerializedName

/** The user's account at the payment provider; wallet bounds in cents. */
data class ProviderAccount(
    @SerializedName("id") val id: String?,
    @SerializedName("minimum_wallet_deposit") val minimumWalletDeposit: Int?,
    @SerializedName("maximum_wallet_deposit") val maximumWalletDeposit: Int?,
    @SerializedName("minimum_wallet_to_start") val minimumWalletToStart: Int?,
    @SerializedName("minimum_wallet_to_subscribe") val minimumWalletToSubscribe: Int?
)
