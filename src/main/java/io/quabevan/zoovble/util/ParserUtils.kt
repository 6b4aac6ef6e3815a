package io.quabevan.zoovble.util

import io.quabevan.zoovble.util.extension.shr
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.regex.Pattern

object ParserUtils {

    private val HEX_ARRAY = "0123456789ABCDEF".toCharArray()

    /**
     * Helper method to print a byte array as a pretty, hex string
     *
     * @param ba the bytes to print, may be null
     * @return the bytes as "(0x) XX-XX-..." or an empty string when null or empty
     */
    fun byteArrayToPrettyString(ba: ByteArray?): String {
        return when {
            ba == null || ba.isEmpty() -> ""
            else -> {
                val indexOfLastElement = ba.size.minus(1)
                // Two hex digits per byte plus a dash between bytes, none after the last; 3 bytes
                // give 8 chars, "0A-FF-10".
                val hexChars = CharArray(ba.size * 3-1)
                for (j in ba.indices) {
                    // Masking keeps negative bytes in 0..255 so the table index stays valid.
                    val v = ba[j].toInt() and 0xFF
                    hexChars[j * 3] = HEX_ARRAY[v.ushr(4)]
                    hexChars[j * 3 + 1] = HEX_ARRAY[v and 0x0F]
                    if (j != indexOfLastElement) {
                        hexChars[j * 3 + 2] = '-'
                    }
                }
                ("(0x) " + String(hexChars))
            }
        }
    }

    /**
     * Helper method to print a byte array as a hex string
     *
     * @param byteArray the bytes to print
     * @return the bytes as a lowercase hex string without separators
     */
    fun byteArrayToHexString(byteArray: ByteArray): String {
        return byteArray.joinToString(prefix = "", postfix = "", separator = "") { byte -> byte.toHex() }
    }

    fun hexStringToByteArray(string: String): ByteArray {
        val length = string.length
        val data = ByteArray(length / 2)
        // Expects even length and hex digits only; Character.digit returns -1 for anything else.
        // "1aFF" gives [0x1A, 0xFF].
        for (i in 0 until length step 2) {
            data[i / 2] = ((Character.digit(string[i], 16) shl 4) + Character.digit(string[i + 1], 16)).toByte()
        }
        return data
    }

    private fun Byte.toHex(): String {
        // Character.forDigit gives lowercase letters, unlike the uppercase HEX_ARRAY.
        return String(charArrayOf(Character.forDigit(shr(4).and(0x0F), 16), Character.forDigit(toInt().and(0x0F), 16)))
    }

    /** Extract the integer number from a zoovQrCode string.
     *
     * Zoovqr codes contain a bike_id=<number> parameter.
     *
     *
     * @param value: Full Zoovqr code
     * @return Number of a Zoovqr code. Example: 17407
     */
    fun getBikeId(value: String): Int {
        Pattern.compile("bike_id=[0-9]+", Pattern.CASE_INSENSITIVE).matcher(value).apply {
            if (find()) {
                val bikeIdWithBikeIdString = group()
                return bikeIdWithBikeIdString.replace("bike_id=", "", ignoreCase = true).toInt()
            }
        }
        // 0 signals that no bike_id was found.
        return 0
    }

    /**
     * Convert an Int into Byte Array
     *
     * @param constant, number to be converted
     * @param bytes, how many bytes max to be converted
     * @return constantBytes, constant as byte array
     */
    fun intToByteArray(constant: Int, bytes: Int): ByteArray {
        // ByteBuffer is big-endian and putInt writes four bytes, so bytes must be at least 4;
        // extra bytes stay zero at the end. 258 with 4 gives [0,0,1,2].
        return ByteBuffer.allocate(bytes).run {
            putInt(constant)
            array()
        }
    }

    /**
     * Method to check if a string follows the format of the zoovqr
     *
     * @param value the string to check
     * @return true if the string contains a bike_id
     */
    fun isZoovQrCode(value: String): Boolean {
        return Pattern.compile("bike_id=[0-9]+", Pattern.CASE_INSENSITIVE).matcher(value).find()
    }

    /**
     * Check if 2 arrays of Int with Major.Minor.Revision format are equal
     *
     * @param baseVersion, reference firmware
     * @param comparedVersion, firmware compared to the reference
     * @return result, Boolean
    */
    fun isFirmwareEqual(baseVersion: IntArray, comparedVersion: IntArray): Boolean {
        return Arrays.equals(baseVersion, comparedVersion)
    }

    /**
     * Check if the newer array is superior or equal to the older array
     *
     * @param olderFirmware, older firmware
     * @param newerFirmware, newer firmware
     * @return result, Boolean
    */
    fun isFirmwareSupOrEqual(olderFirmware: IntArray?, newerFirmware: IntArray?): Boolean {
        when {
            newerFirmware == null -> return false
            olderFirmware == null -> return false
        }
        // Segments are compared from the most significant, and the first difference decides.
        // Indexing follows newerFirmware, so olderFirmware must be at least as long. Example:
        // newer [1,2,0] against older [1,1,9] returns true at index 1.
        newerFirmware?.forEachIndexed { index, newFirmwareSegment ->
            val olderFirmwareSegment = olderFirmware[index]

            // version equal, go to next if available
            if (newFirmwareSegment == olderFirmwareSegment) {
                // Labelled return only moves on to the next segment; the bare returns below leave
                // the whole function.
                return@forEachIndexed
            }
            // version left is more recent than right
            else if (newFirmwareSegment > olderFirmwareSegment) {
                return true
            }
            // version right is more recent than left
            else {
                return false
            }
        }

        // Reached when every segment matches, so equal versions count as superior or equal.
        return true
    } 
}
