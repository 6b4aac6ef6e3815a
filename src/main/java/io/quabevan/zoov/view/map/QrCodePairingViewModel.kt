/*
 * Turns the scanned texts into the bike id that observers of bikeId react to. Texts that
 * ParserUtils does not recognise are logged and dropped without changing the current value.
 */
package io.quabevan.zoov.view.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoovble.util.ParserUtils

/** Reads the bike id out of the scanned QR codes. */
class QrCodePairingViewModel : ViewModel() {
    /**
     * Has no initial value, so observers receive nothing until the first recognised code or the
     * first reset.
     */
    private val bikeIdLiveData = MutableLiveData<Int?>()

    /** The bike id of the last code that named one; null until then or after a reset. */
    val bikeId: LiveData<Int?> get() = bikeIdLiveData

    /**
     * Lets a screen clear a consumed id so that the next scan is seen as new.
     */
    fun resetBikeId() {
        bikeIdLiveData.value = null
    }

    /** A code in which the bike library's ParserUtils finds a bike id names that bike; any other is ignored. */
    fun onQrCodeScanned(text: String) {
        // A rejected text is logged in full and leaves the current id unchanged.
        if (!ParserUtils.isZoovQrCode(text)) {
            ZoovLog.QR_CODE.w("QR code without bike id: $text")
            return
        }
        // LiveData.setValue notifies observers even when the id equals the previous one, so a
        // repeated scan of the same bike fires again.
        bikeIdLiveData.value = ParserUtils.getBikeId(text)
    }
}
