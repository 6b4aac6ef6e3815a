package io.quabevan.zoovble.service.b2pp

import b2pp.B2Pp
import io.quabevan.zoovble.util.ParserUtils
import io.quabevan.zoovble.util.extension.shl
import kotlin.math.min

/**
 * Class with helper functions to aid with B2PP message processing.
 */
object B2ppHelper {

    // How many header bytes are inside B2PP messages.
    private const val B2PP_MESSAGE_HEADER_SIZE = 2

    /**
     * Copy message to buffer, accounting for B2PP header size.
     *
     * @param destination           Where to copy data.
     * @param source                The data to place in [destination].
     * @param destinationOffset     Index in [destination] to begin putting data from [source] at.
     * @param hasHeader             Whether [source] has a header in the first [B2PP_MESSAGE_HEADER_SIZE]
     *                              bytes or not.
     *
     * @return Index in [destination] directly after the data inserted into [destination].
     */
    internal fun copyMessageToBuffer(
        destination: ByteArray,
        source: ByteArray,
        destinationOffset: Int,
        hasHeader: Boolean
    ): Int {
        val headerSize = if (hasHeader) B2PP_MESSAGE_HEADER_SIZE else 0
        // Copies only what fits, and anything beyond the destination is dropped. With a 10-byte
        // source with header, a 6-byte destination and offset 2, min(8, 4) = 4 bytes are copied
        // and 6 is returned. A source shorter than the header gives a negative count, which makes
        // arraycopy throw.
        val bytesToCopy = min(source.size - headerSize, destination.size - destinationOffset)
        System.arraycopy(source, headerSize, destination, destinationOffset, bytesToCopy)
        return destinationOffset + bytesToCopy
    }

    /**
     * Create B2PP message with correct header.
     *
     * @param message   Message to create.
     * @return          B2PP message with a two-byte big-endian size header.
     */
    internal fun createMessageWithHeader(message: ByteArray): ByteArray {
        val messageSize = message.size
        return ByteArray(message.size + B2PP_MESSAGE_HEADER_SIZE)
            .also { messageWithHeader ->
                messageWithHeader[0] = (messageSize and 0xff00).shr(8).toByte()
                messageWithHeader[1] = (messageSize and 0xff).toByte()
                System.arraycopy(message, 0, messageWithHeader, B2PP_MESSAGE_HEADER_SIZE, messageSize)
            }
    }

    /**
     * Extract message size from B2PP message header.
     *
     * @return Size of the B2PP message, or null if [bytes] is shorter than the header.
     */
    internal fun getMessageSizeFromHeader(bytes: ByteArray): Int? =
        if (bytes.size < B2PP_MESSAGE_HEADER_SIZE) {
            null
        } else {
            (bytes[0].shl(8).or(bytes[1].toInt() and 0xFF)) and 0xFFFF
        }

    /**
     * Pretty print a B2PP message.
     *
     * @param data B2PP message to pretty print.
     * @param cmc What channel [data] is originating from.
     */
    internal fun prettyPrintB2ppByte(
        data: ByteArray,
        cmc: B2Pp.B2pp_message.ChannelMsgCase?
    ): String {
        return StringBuilder()
            .append(cmc?.name ?: "unknown_channel")
            .append(" - ")
            .append(ParserUtils.byteArrayToPrettyString(data))
            .toString()
    }
}
