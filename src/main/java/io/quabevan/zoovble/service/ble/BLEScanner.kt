/*
 * Scans for one bike and returns its BluetoothDevice as an RxJava Single. The bike is matched when
 * the first 4 bytes of its advertised manufacturer-specific data equal the 4-byte encoding of its
 * serial number. Subscribing to the Single from start runs scanResultObserver. That method stops
 * any earlier scan, stores a new callback in `callback` and starts a low-latency scan. The
 * callback emits the device on a match. stop unregisters the stored callback, and it is called
 * before each new scan, on scan failure and when the 15-second timeout fires.
 */
package io.quabevan.zoovble.service.ble

import android.bluetooth.BluetoothDevice
import android.os.ParcelUuid
import io.quabevan.zoovble.util.ParserUtils
import io.quabevan.zoovble.util.log.ZoovLog
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

class BLEScanner(
    private val bikeSerialNumber: Int
) {

    /**
     * ALL_MATCHES reports every advertisement received, not just the first, so a bike first seen
     * with other data can still match later.
     */
    private val settings: ScanSettings = ScanSettings.Builder()
        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .build()

    /**
     * Manufacturer data expected in the advertising data of the bike, built from its serial number.
     */
    private val manufacturerData: ByteArray = ParserUtils.intToByteArray(bikeSerialNumber, 4)

    private val filters = mutableListOf<ScanFilter>()

    /**
     * Callback of the most recently started scan, kept so stop can pass the same instance to
     * stopScan; it is replaced on each new scan and never set back to null.
     */
    private var callback: ScanCallback? = null

    init {
        val filterBuilder = ScanFilter.Builder()
        filterBuilder.setServiceUuid(ParcelUuid.fromString(BleService.QUABEVAN_SERVICE_STRING_UUID))
        filters.add(filterBuilder.build())
    }

    private fun scanResultObserver(emitter: SingleEmitter<BluetoothDevice>) {
        // Must run before `callback` is overwritten below, otherwise the previous scan's callback
        // would be lost and that scan could no longer be stopped.
        this.stop()
        val scanner = BluetoothLeScannerCompat.getScanner()

        val newCallback = object : ScanCallback() {
            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                getConnectErrorType(errorCode)
                ZoovLog.BLE.e("Failed to scan bike BLE - code: $errorCode")
                this@BLEScanner.stop()
                // The scan is stopped before the error is emitted, which is why the timeout
                // handler in start only stops on TimeoutException.
                emitter.onError(Throwable("BLE Scanner - Scan failed with error code: $errorCode"))
            }

            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)

                val quabevanManufacturerData = result.scanRecord?.getManufacturerSpecificData(BleService.QUABEVAN_MANUFACTURER_ID)
                // The current manufacturer ID is tried first, then the old one; an advertisement
                // carrying neither is ignored by returning from the callback.
                val bikeManufacturerData = quabevanManufacturerData
                    ?: result.scanRecord?.getManufacturerSpecificData(BleService.QUABEVAN_MANUFACTURER_ID_OLD)
                    ?: return

                ZoovLog.BLE.i("Bike detected ${bikeManufacturerData.contentToString()} $result")
                // For example, advertised data [a,b,c,d,e,f] is compared as [a,b,c,d]; data
                // shorter than 4 bytes is kept whole and can never equal the 4-byte expected
                // value.
                val truncatedManufacturerData = if (bikeManufacturerData.size > 4) {
                    // Only the first 4 bytes are compared with the expected data
                    bikeManufacturerData.copyOfRange(0, 4)
                } else bikeManufacturerData

                ZoovLog.BLE.i("Bike detected ${ParserUtils.byteArrayToPrettyString(truncatedManufacturerData)} $result")

                // contentEquals compares the bytes one by one; == on arrays would compare
                // references and never match.
                if (truncatedManufacturerData.contentEquals(manufacturerData)) {
                    ZoovLog.BLE.i("Accurate Bike detected ${truncatedManufacturerData.contentToString()} $result")
                    emitter.onSuccess(result.device)
                }
            }
        }

        callback = newCallback
        // With null filters the scanner reports every advertising device, and all matching happens
        // in onScanResult.
        scanner.startScan(null, settings, newCallback)
    }

    fun getManufacturerData(): ByteArray {
        return manufacturerData
    }

    fun start(): Single<BluetoothDevice> {

        ZoovLog.BLE.i("Start BLE scan for $bikeSerialNumber ${manufacturerData.contentToString()}")

        // Single.create runs scanResultObserver on each subscription, so every subscribe starts a
        // fresh scan; with no match within 15 seconds the Single fails with TimeoutException.
        return Single.create<BluetoothDevice> { scanResultObserver(it) }
            .timeout(15, TimeUnit.SECONDS)
            .doOnError { if (it is TimeoutException) this.stop() }
    }

    fun stop() {
        callback?.let {
            // An IllegalStateException from stopScan is logged and swallowed, so stop never throws
            // to its callers.
            try {
                ZoovLog.BLE.i("Scanner STOP")
                BluetoothLeScannerCompat.getScanner().stopScan(it)
            } catch (e: IllegalStateException) {
                ZoovLog.BLE.e(e)
            }
        }
    }

    /**
     * Maps a scan failure code to its constant name, or "UNKNOWN" for any other code.
     */
    private fun getConnectErrorType(errorCode: Int): String {
        return when (errorCode) {
            ScanCallback.SCAN_FAILED_ALREADY_STARTED -> "SCAN_FAILED_ALREADY_STARTED"
            ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED"
            ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> "SCAN_FAILED_FEATURE_UNSUPPORTED"
            ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> "SCAN_FAILED_INTERNAL_ERROR"
            ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES -> "SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES"
            ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY -> "SCAN_FAILED_SCANNING_TOO_FREQUENTLY"
            else -> "UNKNOWN"
        }
    }

}
