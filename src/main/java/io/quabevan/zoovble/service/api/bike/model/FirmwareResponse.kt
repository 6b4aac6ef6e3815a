/*
 * Unwraps the firmware object from the reply's "data" field.
 */
package io.quabevan.zoovble.service.api.bike.model

import com.google.gson.annotations.SerializedName
import io.quabevan.zoovble.model.firmware.BikeFirmware

data class FirmwareResponse(@SerializedName("data") val firmware: BikeFirmware)
