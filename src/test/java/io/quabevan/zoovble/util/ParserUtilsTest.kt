/*
 * Covers the byte and hex formatting of ParserUtils, the reading of a bike id from scanned QR
 * text, and the comparison of three-part firmware versions.
 */
package io.quabevan.zoovble.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ParserUtilsTest {
    /**
     * 0xFF is a negative signed byte, so the formatters must print it as FF rather than a
     * sign-extended value.
     */
    private val bytes = byteArrayOf(0x0A, 0xFF.toByte(), 0x10)

    @Test
    fun printsAndParsesHex() {
        assertEquals("", ParserUtils.byteArrayToPrettyString(null))
        assertEquals("", ParserUtils.byteArrayToPrettyString(byteArrayOf()))
        // The pretty form is upper case with a "(0x)" prefix and dashes. Plain hex is lower case
        // with no separators, and parsing accepts mixed case.
        assertEquals("(0x) 0A-FF-10", ParserUtils.byteArrayToPrettyString(bytes))
        assertEquals("0aff10", ParserUtils.byteArrayToHexString(bytes))
        assertArrayEquals(bytes, ParserUtils.hexStringToByteArray("0aFF10"))
        // 258 is 0x0102, written big-endian into 4 bytes as 0, 0, 1, 2.
        assertArrayEquals(byteArrayOf(0, 0, 1, 2), ParserUtils.intToByteArray(258, 4))
    }

    @Test
    fun readsBikeIdFromQrText() {
        // The id is read from the bike_id query parameter, and matching ignores case. Without that
        // parameter, 0 is returned.
        assertEquals(17407, ParserUtils.getBikeId("https://x.io/q?bike_id=17407&v=2"))
        assertEquals(5, ParserUtils.getBikeId("HTTPS://X.IO/Q?BIKE_ID=5"))
        assertEquals(0, ParserUtils.getBikeId("https://x.io/q?bike=1"))
        assertTrue(ParserUtils.isZoovQrCode("a?bike_id=1"))
        // A bike_id with an empty value is not taken as a bike QR code.
        assertFalse(ParserUtils.isZoovQrCode("a?bike_id="))
    }

    @Test
    fun comparesFirmwareVersions() {
        // The result is true when the second version is at least the first, compared from major
        // down: 1.2.0 is above 1.1.9 despite its lower bugfix. A null on either side gives false.
        assertTrue(ParserUtils.isFirmwareSupOrEqual(intArrayOf(1, 1, 9), intArrayOf(1, 2, 0)))
        assertTrue(ParserUtils.isFirmwareSupOrEqual(intArrayOf(1, 2, 0), intArrayOf(1, 2, 0)))
        assertFalse(ParserUtils.isFirmwareSupOrEqual(intArrayOf(1, 2, 1), intArrayOf(1, 2, 0)))
        assertFalse(ParserUtils.isFirmwareSupOrEqual(null, intArrayOf(1, 2, 0)))
        assertFalse(ParserUtils.isFirmwareSupOrEqual(intArrayOf(1, 2, 0), null))
    }
}
