/*
 * Gson body carrying the return URL used for a challenge context.
 */
package io.quabevan.zoov.payment.api.model

import com.google.gson.annotations.SerializedName

data class ChallengeContext(
    @SerializedName("return_url")
    val returnUrl: String?
)
