// Stand-in for the phone's camera: no camera runs here, so a code held up to it is drawn as a real
// QR image, made into a camera frame, decoded by the scanner view's own decoder, and the result is
// posted to the view's result handler the way its decoder thread posts a frame's result.
// The view's own attempt to open a camera fails here ("No cameras!"): it logs it and pauses its preview.
package stubs.camera

import android.graphics.ImageFormat
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.client.android.R
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.SourceData

object QrCamera {
    private const val SIZE = 240

    /** Shows [text] as a QR code to the camera of [view]; the main looper then delivers it. */
    fun show(view: DecoratedBarcodeView, text: String) {
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE)
        // NV21 frame: a luminance plane (black modules on white) followed by a neutral chroma plane.
        val frame = ByteArray(SIZE * SIZE * 3 / 2) { i ->
            if (i >= SIZE * SIZE) 0x80.toByte() else if (code[i % SIZE, i / SIZE]) 0 else 0xFF.toByte()
        }
        val data = SourceData(frame, SIZE, SIZE, ImageFormat.NV21, 0).apply { cropRect = Rect(0, 0, SIZE, SIZE) }
        val result = view.barcodeView.decoderFactory.createDecoder(emptyMap<DecodeHintType, Any>())
            .decode(data.createSource()) ?: error("QR code not decoded: $text")
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }
            .get(view.barcodeView) as Handler
        Message.obtain(handler, R.id.zxing_decode_succeeded, BarcodeResult(result, data)).sendToTarget()
    }
}
