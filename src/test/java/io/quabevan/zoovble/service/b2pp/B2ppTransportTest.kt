/*
 * B2ppHelper frames a payload behind a two-byte length header and copies chunks into buffers.
 * B2ppReceiver gathers arriving chunks until a whole frame is present and hands its payload to the
 * callback. B2ppSender frames the message, encrypts it once a key is set, and passes the bytes to
 * the same callback. The Link fake records both directions, so one object serves as the wire for a
 * sender and a receiver. EncryptionHelper is also checked on its own with keys of the wrong size
 * or value.
 */
package io.quabevan.zoovble.service.b2pp

import b2pp.B2Pp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Framing, reassembly and encryption of B2PP packets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the library needs none of the app's
class B2ppTransportTest {
    /**
     * A fixed 16-byte key built from the index, so runs are repeatable; 16 bytes is the key size
     * these tests expect EncryptionHelper to accept.
     */
    private val key = ByteArray(16) { (it * 7 + 1).toByte() }

    /**
     * onReceiveData collects the reassembled payloads, and sendData collects the bytes that would
     * go on the wire.
     */
    private class Link : B2ppTransportCallback {
        val received = mutableListOf<ByteArray>()
        val sent = mutableListOf<ByteArray>()
        override fun onReceiveData(data: ByteArray) { received += data }
        override fun sendData(data: ByteArray) { sent += data }
    }

    @Test
    fun headerIsTwoBytesBigEndianSize() {
        // 300 is 0x012C, so the header is 0x01 0x2C, high byte first. The payload follows,
        // starting 0, 1, which gives 302 bytes in all.
        val framed = B2ppHelper.createMessageWithHeader(ByteArray(300) { it.toByte() })
        assertEquals(302, framed.size)
        assertEquals(listOf<Byte>(0x01, 0x2C, 0, 1), framed.take(4))
        assertEquals(300, B2ppHelper.getMessageSizeFromHeader(framed))
        // A high first byte must not sign-extend into the size.
        assertEquals(0x80FF, B2ppHelper.getMessageSizeFromHeader(byteArrayOf(0x80.toByte(), 0xFF.toByte())))
        // A single byte cannot hold the two-byte header, so the size reads as null.
        assertNull(B2ppHelper.getMessageSizeFromHeader(byteArrayOf(1)))
    }

    @Test
    fun copyToBufferKeepsWhatFits() {
        val dest = ByteArray(6)
        // With the flag true, payload bytes 1..4 land at positions 2..5. Bytes 5..8 are dropped
        // because the 6-byte destination is full, and the return value is the next free position,
        // 6. With false, the two source bytes go to positions 2 and 3, 4 is returned, and the
        // bytes after them keep their earlier content.
        val end = B2ppHelper.copyMessageToBuffer(dest, byteArrayOf(0, 8, 1, 2, 3, 4, 5, 6, 7, 8), 2, true)
        assertEquals(6, end)
        assertArrayEquals(byteArrayOf(0, 0, 1, 2, 3, 4), dest)
        assertEquals(4, B2ppHelper.copyMessageToBuffer(dest, byteArrayOf(9, 9), 2, false))
        assertArrayEquals(byteArrayOf(0, 0, 9, 9, 3, 4), dest)
    }

    @Test
    fun receiverReassemblesSplitMessagesOneAtATime() {
        val link = Link()
        val receiver = B2ppReceiver(link)
        val first = ByteArray(30) { it.toByte() }
        val framed = B2ppHelper.createMessageWithHeader(first)
        receiver.onDataReceived(byteArrayOf(7)) // shorter than a header: ignored
        // The 32-byte frame arrives in pieces of 12, 8 and 12 bytes. Nothing is delivered until
        // the last piece completes it.
        receiver.onDataReceived(framed.copyOfRange(0, 12))
        receiver.onDataReceived(framed.copyOfRange(12, 20))
        assertTrue(link.received.isEmpty())
        receiver.onDataReceived(framed.copyOfRange(20, framed.size))
        // A second whole frame sent right after is delivered on its own and in order, which needs
        // the receive buffer to be reset after the first message.
        receiver.onDataReceived(B2ppHelper.createMessageWithHeader(byteArrayOf(42)))
        assertEquals(2, link.received.size)
        assertArrayEquals(first, link.received[0])
        assertArrayEquals(byteArrayOf(42), link.received[1])
    }

    @Test
    fun senderAndReceiverRoundTripPlainAndEncrypted() {
        // Plain dispatch puts exactly the framed protobuf bytes on the wire.
        val message = B2ppMessageBuilder.buildSyncCtrlMessage()
        val link = Link()
        val sender = B2ppSender(link)
        val receiver = B2ppReceiver(link)
        sender.dispatch(message)
        assertArrayEquals(B2ppHelper.createMessageWithHeader(message.toByteArray()), link.sent[0])

        // Keys longer than 16 bytes are cut to 16.
        sender.setEncryption(key + byteArrayOf(1, 2, 3))
        // The receiver gets only the 16-byte key, so decryption below succeeds only if the sender
        // really cut its longer key to the same 16 bytes.
        receiver.setEncryption(key)
        sender.dispatch(message)
        val packet = link.sent[1]
        // Encrypted packets come out in whole 16-byte blocks and differ from the plain frame
        // zero-padded to the same length.
        assertEquals(0, packet.size % 16)
        assertFalse(packet.contentEquals(link.sent[0].copyOf(packet.size)))
        // The receiver decrypts and reassembles the packet into one payload that parses back to
        // the original message.
        receiver.onDataReceived(packet)
        assertEquals(message, B2Pp.B2pp_message.parseFrom(link.received.single()))
    }

    @Test
    fun encryptionWithBadKeys() {
        val plain = "seventeen bytes!!".toByteArray()
        val cipher = EncryptionHelper.encrypt(plain, key)
        // A key that is not 16 bytes gives nothing to send.
        assertEquals(0, EncryptionHelper.encrypt(plain, ByteArray(15)).size)
        // A wrong key does not throw and does not give the plain text back.
        assertFalse(EncryptionHelper.decrypt(cipher, ByteArray(16)).copyOf(plain.size).contentEquals(plain))
    }
}
