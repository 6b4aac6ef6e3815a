/*
 * Gson request body for a payment action, with an optional challenge context.
 */
package io.quabevan.zoov.payment.api.model

import com.google.gson.annotations.SerializedName

data class ActionPaymentRequest(
    @SerializedName("challenge_context")
    val challengeContext: ChallengeContext? = null
)
