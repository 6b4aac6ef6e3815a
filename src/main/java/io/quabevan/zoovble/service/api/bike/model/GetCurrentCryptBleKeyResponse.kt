/*
 * Reply body whose "cipher" field holds the returned cipher string.
 */
package io.quabevan.zoovble.service.api.bike.model

import com.google.gson.annotations.SerializedName

data class GetCurrentCryptBleKeyResponse(@SerializedName("cipher") val cipher: String)
