/*
 * Names the outcomes of BLE scanning, connection, sync and disconnection as plain enum constants.
 */
package io.quabevan.zoovble.service.ble

enum class BleConnectionEvent {
    ON_BLE_SCAN,
    ON_BLE_SCAN_ERROR,
    ON_BLE_CONNECTION_READY,
    ON_BLE_CONNECTION_ERROR,
    ON_BLE_SYNC_SUCCESS,
    ON_BLE_SYNC_ERROR,
    ON_DEVICE_DISCONNECTED,
    ON_DEVICE_LOST,
}
