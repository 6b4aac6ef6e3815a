/*
 * Request body naming only the user, under the "user_id" key.
 */
package io.quabevan.zoov.api.payment.model

import com.google.gson.annotations.SerializedName

data class EndRentalRequest(
    @SerializedName("user_id") val userId: String
)
