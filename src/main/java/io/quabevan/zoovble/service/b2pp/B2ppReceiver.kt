/*
 * Reassembles incoming packets into whole B2pp messages. Each packet is first decrypted when a key
 * is set. It then either starts a message, whose header gives the total size and the buffer
 * length, or is appended to the current buffer. Once the position reaches that size, the buffer
 * goes to the callback and the state resets to expect a new header.
 */
package io.quabevan.zoovble.service.b2pp

internal class B2ppReceiver(
    private val callback: B2ppTransportCallback
) {

    private var buffer: ByteArray? = null
    private var bufferPosition = 0

    private var newMessage = true
    private var messageTargetSize = 0
    private var encryptionKey: ByteArray? = null

    fun setEncryption(encryptionKey: ByteArray) {
        // copyOf(16) cuts longer keys and zero-pads shorter ones, so the stored key is always 16
        // bytes.
        this.encryptionKey = encryptionKey.copyOf(16)
    }

    fun onDataReceived(data: ByteArray?) {
        data?.let {
            val dataToProcess = decrypt(it)
            handleData(dataToProcess)
        }
    }

    private fun decrypt(data: ByteArray): ByteArray {
        return encryptionKey?.let { EncryptionHelper.decrypt(data, it) } ?: data
    }

    /**
     * A starting packet whose header yields no size is dropped, and the next packet is again read
     * as a header. Example: the header gives 40 and copies advance the position to 18, then 38,
     * then 40; only the third packet forwards the buffer.
     */
    private fun handleData(data: ByteArray) {
        val dataToProcess: ByteArray? = if (newMessage) {
            val messageSize = B2ppHelper.getMessageSizeFromHeader(data)
            if (messageSize == null) {
                null
            } else {
                messageTargetSize = messageSize
                buffer = ByteArray(messageTargetSize)
                bufferPosition = 0
                newMessage = false
                bufferPosition = B2ppHelper.copyMessageToBuffer(buffer!!, data, bufferPosition, true)
                buffer
            }
        } else {
            bufferPosition = B2ppHelper.copyMessageToBuffer(buffer!!, data, bufferPosition, false)
            buffer
        }
        if (dataToProcess != null && bufferPosition >= messageTargetSize) {
            newMessage = true
            forwardToChannelManager(dataToProcess)
            buffer = null
        }
    }

    private fun forwardToChannelManager(buffer: ByteArray) {
        callback.onReceiveData(buffer)
    }
}
