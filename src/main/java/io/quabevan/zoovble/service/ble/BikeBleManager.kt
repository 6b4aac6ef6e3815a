/*
 * Manages the GATT link to a bike on top of the Nordic BleManager. After services are discovered,
 * the library calls isRequiredServiceSupported on the inner BikeGattCallbacks. That call chooses
 * V2, which has separate write and notify characteristics, or V1, which uses one characteristic
 * for both, and records the choice in gattVersion. initialize then queues an MTU request and the
 * enabling of notifications, tells BleService when these finish, and forwards each notification to
 * bleService.onDataReceived. send writes through the chosen characteristic. The characteristic
 * fields are cleared on disconnect or service invalidation, so data sent before the next discovery
 * is logged and dropped. FluxHandler is a separate data callback that only accepts 1-byte
 * payloads.
 */
package io.quabevan.zoovble.service.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import io.quabevan.zoovble.model.GattVersion
import io.quabevan.zoovble.util.log.ZoovLog
import java.util.UUID
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback
import no.nordicsemi.android.ble.data.Data
import splitties.init.appCtx

class BikeBleManager(val bleService: BleService) : BleManager(appCtx) {

    companion object {
        private const val QUABEVAN_SERVICE_UUID_STRING = "00000000-4269-726F-7461-000000000000"
        private const val QUABEVAN_CHARACTERISTIC_UUID_STRING_WRITE_NOTIFY = "00000001-4269-726F-7461-000000000000"
        private const val QUABEVAN_CHARACTERISTIC_UUID_STRING_WRITE = "00000002-4269-726F-7461-000000000000"
        private const val QUABEVAN_CHARACTERISTIC_UUID_STRING_NOTIFY = "00000003-4269-726F-7461-000000000000"

        /**
         * Used in isRequiredServiceSupported: the 00000001 characteristic marks a V1 server, and
         * the 00000002/00000003 pair marks V2 write and notify.
         */
        private val QUABEVAN_SERVICE_UUID = UUID.fromString(QUABEVAN_SERVICE_UUID_STRING)
        private val QUABEVAN_CHARACTERISTIC_UUID_V1_WRITE_NOTIFY = UUID.fromString(QUABEVAN_CHARACTERISTIC_UUID_STRING_WRITE_NOTIFY)
        private val QUABEVAN_CHARACTERISTIC_UUID_V2_WRITE = UUID.fromString(QUABEVAN_CHARACTERISTIC_UUID_STRING_WRITE)
        private val QUABEVAN_CHARACTERISTIC_UUID_V2_NOTIFY = UUID.fromString(QUABEVAN_CHARACTERISTIC_UUID_STRING_NOTIFY)
    }

    /**
     * Created lazily by getGattCallback and reused afterwards.
     */
    private var gattCallbacks: BikeGattCallbacks? = null

    private var gattCharacteristicWrite: BluetoothGattCharacteristic? = null
    private var gattCharacteristicNotify: BluetoothGattCharacteristic? = null

    /**
     * Set only by isRequiredServiceSupported; the disconnect handlers clear the characteristics
     * but leave this value unchanged.
     */
    internal var gattVersion: GattVersion = GattVersion.UNKNOWN
        private set

    override fun getGattCallback(): BleManagerGattCallback {
        // The library gets the same callback instance on every call.
        return gattCallbacks ?: BikeGattCallbacks().apply { gattCallbacks = this }
    }

    override fun log(priority: Int, message: String) {
        super.log(priority, message)
        ZoovLog.BLE_LIB.i(message)
    }

    /**
     * Empty arrays are silently ignored, and nothing is written until service discovery has
     * selected a write characteristic.
     */
    fun send(value: ByteArray) {
        if (gattCharacteristicWrite == null) {
            ZoovLog.BLE.e("Unable to send data to bike, gattCharacteristicWrite is null!")
        } else if (value.isNotEmpty()) {
            // split() cuts the value into packets that fit the current MTU, so a long value goes
            // out as several writes.
            writeCharacteristic(gattCharacteristicWrite, value)
                .split()
                .enqueue()
        }
    }

    private inner class BikeGattCallbacks : BleManagerGattCallback() {

        override fun initialize() {
            super.initialize()

            // The atomic queue runs the MTU request and the notification enable in order, with no
            // other request interleaved; 517 is the largest ATT MTU.
            beginAtomicRequestQueue()
                .add(requestMtu(517)
                    .with { device, mtu ->
                        ZoovLog.BLE.i("MTU set to $mtu - device $device")
                        // Records the negotiated MTU so that later split() calls in send use it; a
                        // refused MTU is only logged.
                        overrideMtu(mtu)
                    }
                    .fail { device, status ->
                        ZoovLog.BLE.w("Requested MTU not supported: $status - device $device")
                    })
                .add(enableNotifications(gattCharacteristicNotify))
                .done { device ->
                    ZoovLog.BLE.i("Target initialized")
                    // Runs once every queued request has completed, telling BleService the link is
                    // ready for traffic.
                    bleService.deviceInitialised(device)
                }
                .enqueue()

            // Each notification's raw bytes are passed to BleService together with the sending
            // device.
            setNotificationCallback(gattCharacteristicNotify).with { device, data ->
                bleService.onDataReceived(device, data.value)
            }
        }

        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {

            // Returning false makes the library treat the device as unsupported; `.let { false }`
            // turns the log call into that false result.
            val gattServiceQuabevan = gatt.getService(QUABEVAN_SERVICE_UUID)
                ?: return ZoovLog.BLE.e(Throwable("Unable to get Gatt Service - Service is null !"))
                    .let { false }

            // determine gatt server version before continuing

            val gattCharacteristicV1 = gattServiceQuabevan.getCharacteristic(QUABEVAN_CHARACTERISTIC_UUID_V1_WRITE_NOTIFY)
            val gattCharacteristicV2w = gattServiceQuabevan.getCharacteristic(QUABEVAN_CHARACTERISTIC_UUID_V2_WRITE)
            val gattCharacteristicV2n = gattServiceQuabevan.getCharacteristic(QUABEVAN_CHARACTERISTIC_UUID_V2_NOTIFY)

            // first check for v2 gatt service characteristics
            // and then for v1 gatt service characteristics
            return when {
                // V2 is checked first, so a server that exposes both layouts is driven as V2.
                gattCharacteristicV2w != null && gattCharacteristicV2n != null -> {
                    ZoovLog.BLE.i("GattVersion - V2")
                    gattVersion = GattVersion.V2
                    gattCharacteristicNotify = gattCharacteristicV2n
                    gattCharacteristicWrite = gattCharacteristicV2w
                    // Writes go out without response, which fits the several writes that split()
                    // can produce.
                    gattCharacteristicWrite!!.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    true
                }
                gattCharacteristicV1 != null -> {
                    ZoovLog.BLE.i("GattVersion - V1")
                    gattVersion = GattVersion.V1
                    gattCharacteristicNotify = gattCharacteristicV1
                    gattCharacteristicWrite = gattCharacteristicV1
                    // In V1 the single characteristic serves as both the write and the notify
                    // target.
                    gattCharacteristicWrite!!.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    true
                }
                else -> {
                    ZoovLog.BLE.e(Throwable("GattVersion - UNKNOWN !"))
                    false
                }
            }
        }

        override fun onDeviceDisconnected() {
            // Cleared so that send logs an error instead of writing to a characteristic from a
            // closed connection.
            gattCharacteristicWrite = null
            gattCharacteristicNotify = null
        }

        override fun onServicesInvalidated() {
            gattCharacteristicWrite = null
            gattCharacteristicNotify = null
        }
    }

    /**
     * Calls [onFluxCapacitorEngaged] when a single-byte value is received; any other value is
     * reported as invalid data.
     */
    abstract class FluxHandler : ProfileDataCallback {

        abstract fun onFluxCapacitorEngaged()

        override fun onDataReceived(device: BluetoothDevice, data: Data) {
            // For example, a 2-byte payload goes to onInvalidDataReceived and
            // onFluxCapacitorEngaged is not called; only a 1-byte payload triggers it.
            if (data.size() != 1) {
                onInvalidDataReceived(device, data)
                return
            }

            onFluxCapacitorEngaged()
        }

        /**
         * Only defers to the interface's default behaviour.
         */
        override fun onInvalidDataReceived(device: BluetoothDevice, data: Data) {
            super.onInvalidDataReceived(device, data)
        }

    }
}
