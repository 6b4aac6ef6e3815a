/*
 * Rebuilds a logs file that a bike sends as a series of messages. A new_file header starts an
 * empty buffer and records the start time. Each data chunk is appended to that buffer. EOF hands
 * the buffer and header to BikeFileManager as a LOGS file and then resets everything. A channel
 * CLOSE or an ABORT throws away a partial transfer, and chunks that arrive with no header are
 * dropped. Both public receivers are synchronized because they share the three state fields.
 */
package io.quabevan.zoovble.service.bike_file_receiver

import b2pp.ctrl.Ctrl.channel_op
import b2pp.ctrl.Ctrl.operation
import b2pp.logs.Logs.data_table
import b2pp.logs.Logs.logs_message
import b2pp.logs.Logs.new_file

import io.quabevan.zoovble.util.extension.plus
import io.quabevan.zoovble.util.log.ZoovLog

internal class BikeLogsManager(private val bikeId: Int) {

    /**
     * A null buffer means no transfer is in progress. It stays non-null only from a new_file until
     * the next EOF, ABORT, CLOSE or close().
     */
    private var data: ByteArray? = null
    private var newFile: new_file? = null
    /**
     * Wall-clock millis taken at new_file, used only to report how long the transfer took at EOF.
     */
    private var startAt: Long? = null

    private fun handleNewData(dataTable: data_table) {
        // Data that arrives before any header, or after a reset, is logged and dropped instead of
        // starting a new buffer.
        if (data == null || newFile == null) {
            ZoovLog.BIKE_FILE.v("bike_logs - Ignore tram data, reason: new_file not received")

            return
        }

        data = data!!.plus(dataTable.data.toByteArray(), dataTable.dataLen)
    }

    private fun receiveNewFile(newFile: new_file) {
        // A second new_file in the middle of a transfer replaces the header and discards the bytes
        // received so far.
        data = byteArrayOf()

        this.newFile = newFile

        startAt = System.currentTimeMillis()

        ZoovLog.BIKE_FILE.i("bike_logs - Receiving new file. Bike: $bikeId, Timestamp: ${newFile.timestamp}")
    }

    /**
     * Clears all three fields so that later data or EOF is ignored until the next new_file.
     */
    fun close() {
        newFile = null
        data = null
        startAt = null
    }

    @Synchronized
    fun receiveChannelOpMessage(message: channel_op) {
        when (message.op) {
            // Only CLOSE ends the transfer; every other channel operation leaves it running.
            operation.CLOSE -> close()
            else -> {}
        }
    }

    @Synchronized
    fun receiveLogMessage(message: logs_message) {

        when (message.msgCase) {
            logs_message.MsgCase.NEW_FILE -> receiveNewFile(message.newFile)
            logs_message.MsgCase.DATA -> handleNewData(message.data)
            logs_message.MsgCase.EOF -> {
                if (data != null && newFile != null) {
                    // For example, startAt 1000 and a current time of 4500 gives 3500 ms; this is
                    // null if no start time was recorded.
                    val totalTime = startAt?.let { System.currentTimeMillis() - it }

                    ZoovLog.BIKE_FILE.i("bike_logs - EOF file received after $totalTime milli seconds, file size: ${data?.size}")

                    val fileType = ZoovBikeFileType.LOGS

                    val file = BikeFileHolder(bikeId, newFile!!, fileType)

                    BikeFileManager.saveFile(file, data!!, fileType)
                } else {
                    ZoovLog.BIKE_FILE.v("bike_logs - Ignore EOF, reason: new_file not present")
                }

                // Runs whether or not a file was saved, so every EOF ends the current transfer.
                close()
            }
            logs_message.MsgCase.ABORT -> {
                ZoovLog.BIKE_FILE.i("bike_logs - Abort received")
                close()
            }
            logs_message.MsgCase.MSG_NOT_SET -> ZoovLog.BIKE_FILE.i("bike_logs - Uncovered MSG_NOT_SET")
            else -> {}
        }
    }
}
