package io.quabevan.zoov.view.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.quabevan.zoov.core.utils.log.ZoovLog

/** Reads the bike id out of the scanned QR codes. */
class QrCodePairingViewModel : ViewModel() {
    private val bikeIdLiveData = MutableLiveData<Int?>()

    /** The bike id of the last code that named one; null until then or after a reset. */
    val bikeId: LiveData<Int?> get() = bikeIdLiveData

    fun resetBikeId() {
        bikeIdLiveData.value = null
    }

    /** A text with "bike_id=<number>" names a bike; any other code is ignored. */
    fun onQrCodeScanned(text: String) {
        val bikeId = BIKE_ID.find(text)?.groupValues?.get(1)?.toIntOrNull()
        if (bikeId == null) {
            ZoovLog.QR_CODE.w("QR code without bike id: $text")
            return
        }
        bikeIdLiveData.value = bikeId
    }

    companion object {
        private val BIKE_ID = Regex("bike_id=(\\d+)")
    }
}
