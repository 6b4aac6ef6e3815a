/*
 * Models firmware update progress as one value per phase. The data classes compare by value, so
 * two Uploading values with equal progress and rate are equal.
 */
package io.quabevan.zoovble.model.bike

/**
 * Firmware update progress of the connected bike.
 */
sealed class OtaStatus {
    object Init : OtaStatus()
    data class Uploading(val otaUploadProgress: Int, val otaUploadRate: Int) : OtaStatus()
    data class Done(val otaUploadDuration: Long) : OtaStatus()
    data class Error(val error: String) : OtaStatus()
}
