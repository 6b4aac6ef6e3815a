// Stand-in for the QR camera scanner view (a device: camera plus decoder, not served here): a plain
// view that opens no camera; `feed` hands a decoded text to the callback as a scan would.
package com.journeyapps.barcodescanner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class BarcodeResult(val text: String)

fun interface BarcodeCallback {
    fun barcodeResult(result: BarcodeResult)
}

class DecoratedBarcodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private var callback: BarcodeCallback? = null
    private var resumed = false

    fun decodeContinuous(callback: BarcodeCallback) {
        this.callback = callback
    }

    fun resume() {
        resumed = true
    }

    fun pause() {
        resumed = false
    }

    /** A code seen by the camera: decoded only while the scanner is resumed. */
    fun feed(text: String) {
        if (resumed) callback?.barcodeResult(BarcodeResult(text))
    }
}
