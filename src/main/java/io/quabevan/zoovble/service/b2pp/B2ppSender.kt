/*
 * Sends B2pp messages. dispatch logs the message, serializes it, prepends the B2ppHelper header,
 * encrypts the framed packet when a key is set and hands the bytes to the callback. Because the
 * header is encrypted too, B2ppReceiver decrypts before reading it.
 */
package io.quabevan.zoovble.service.b2pp

import b2pp.B2Pp
import io.quabevan.zoovble.util.extension.prettyPrint
import io.quabevan.zoovble.util.log.ZoovLog

internal class B2ppSender(
    private val callback: B2ppTransportCallback
) {
    private var encryptionKey: ByteArray? = null

    fun setEncryption(encryptionKey: ByteArray) {
        // Stored at 16 bytes after copyOf, which passes EncryptionHelper's key-length check.
        this.encryptionKey = encryptionKey.copyOf(16)
    }

    /**
     * Synchronized, so each message is fully framed and sent before another caller's message
     * starts.
     */
    @Synchronized
    internal fun dispatch(b2ppMessage: B2Pp.B2pp_message) {
        ZoovLog.B2PP.v("--> ${b2ppMessage.prettyPrint()}")
        sendMessage(b2ppMessage)
    }

    private fun sendMessage(b2ppMessage: B2Pp.B2pp_message) {
        val messageBytes = b2ppMessage.serialize()
        val messageWithHeader = B2ppHelper.createMessageWithHeader(messageBytes)
        val packet: ByteArray = encrypt(messageWithHeader)
        send(packet)
    }

    private fun B2Pp.B2pp_message.serialize(): ByteArray {
        return this.toByteArray()
    }

    private fun encrypt(data: ByteArray): ByteArray {
        return encryptionKey?.let { EncryptionHelper.encrypt(data, it) } ?: data
    }

    private fun send(data: ByteArray) {
        callback.sendData(data)
    }
}
