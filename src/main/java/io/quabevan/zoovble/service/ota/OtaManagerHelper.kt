package io.quabevan.zoovble.service.ota

import android.os.SystemClock
import java.io.IOException
import java.util.zip.CRC32
import kotlin.math.roundToInt

object OtaManagerHelper {

    /**
     * Computes the CRC-32 of the bytes
     *
     * @param file a ByteArray
     * @return the CRC-32 of the bytes
     */
    @Throws(IOException::class)
    internal fun crc32(file: ByteArray): Long {
        val crc = CRC32()
        crc.update(file)
        // Unsigned 32-bit result held in a Long, 0 to 0xFFFFFFFF.
        return crc.value
    }

    /**
     * Get the progress as a percentage of the current value and the total value
     *
     * @param value an Int value between 0 and total
     * @param total an Int value
     * @return the current value as a rounded percentage of the total
     */
    internal fun getProgress(value: Int, total: Int): Int {
        // Multiplying by 100f switches to float before Int overflow can occur; 3 of 8 gives 37.5,
        // rounded to 38. A total of 0 yields NaN, which roundToInt throws on.
        return ((value * 100f / total).roundToInt())
    }

    /**
     * Get the transmission rate in bytes per second.
     *
     * @param transmissionStartTime the elapsed realtime in milliseconds of the last transmission start
     * @param bytesTransferred the number of bytes transferred
     * @return the transmission rate in bytes per second
     */
    internal fun getRateAsBytePerSecond(transmissionStartTime: Long, bytesTransferred: Int): Float {
        // Elapsed time is in milliseconds, so the ratio is scaled by 1000; 5000 bytes over 2000 ms
        // gives 2500. Zero elapsed milliseconds gives Infinity, or NaN with zero bytes.
        return (bytesTransferred.toFloat() / (SystemClock.elapsedRealtime() - transmissionStartTime)) * 1000
    }
}
