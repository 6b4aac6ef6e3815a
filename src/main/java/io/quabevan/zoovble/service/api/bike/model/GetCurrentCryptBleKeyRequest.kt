/*
 * Request body that sends the caller's IV string as "iv".
 */
package io.quabevan.zoovble.service.api.bike.model

import com.google.gson.annotations.SerializedName

data class GetCurrentCryptBleKeyRequest(@SerializedName("iv") val iv: String)
