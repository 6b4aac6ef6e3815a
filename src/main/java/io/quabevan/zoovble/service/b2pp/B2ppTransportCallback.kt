package io.quabevan.zoovble.service.b2pp

/**
 * Link between the B2PP layer and the BLE transport.
 */
interface B2ppTransportCallback {
    /** A whole B2PP message, header removed and decrypted, arrived from the bike. */
    fun onReceiveData(data: ByteArray)

    /** A framed (and encrypted when a key is set) packet to write to the bike. */
    fun sendData(data: ByteArray)
}
