/*
 * Rebuilds a raw-data file from bike messages: new_file opens a buffer, data chunks are appended,
 * and EOF saves it as RAW_DATA. Every message goes through the single synchronized
 * receiveRawMessage, which dispatches each case to its handler. A data chunk or EOF that arrives
 * with no header is dropped. It is also reported to Analytics together with the bike's firmware
 * version.
 */
package io.quabevan.zoovble.service.bike_file_receiver

import android.os.Bundle

import b2pp.raw_data.RawData.abort
import b2pp.raw_data.RawData.data_table
import b2pp.raw_data.RawData.end_of_file
import b2pp.raw_data.RawData.new_file
import b2pp.raw_data.RawData.raw_data_message

import io.quabevan.zoovble.service.b2pp.B2ppChannelManager
import io.quabevan.zoovble.util.Analytics
import io.quabevan.zoovble.util.extension.plus
import io.quabevan.zoovble.util.log.ZoovLog

import splitties.init.appCtx

internal class RawDataManager(private val bikeId: Int) {

    /**
     * Null when no transfer is open; the handlers check this, together with newFile, before using
     * either.
     */
    private var rawData: ByteArray? = null
    private var newFile: new_file? = null
    private var startAt: Long? = null

    private fun handleAbort(abort: abort) {
        ZoovLog.BIKE_FILE_RAW_DATA.i("Abort received")
        close()
    }

    private fun handleData(dataTable: data_table) {
        if (rawData == null || newFile == null) {
            // The version is null when bikeData holds no value or has no firmware version, and the
            // event still records it under firmware_version.
            val firmwareVersion = B2ppChannelManager.bikeData.value?.firmwareVersion?.prettyPrintVersion()
            Analytics.logEvent(
                    context = appCtx,
                    event = "extra_raw_data_tram_no_new_file",
                    bundle = Bundle().apply { putString("firmware_version", firmwareVersion) })

            ZoovLog.BIKE_FILE_RAW_DATA.v("Ignore tram data, reason: new_file not received")
            return
        }

        // Combines the buffer with the chunk's bytes through the plus extension, passing the
        // chunk's declared dataLen.
        rawData = rawData!!.plus(dataTable.data.toByteArray(), dataTable.dataLen)
    }

    private fun handleEof(endOfFile: end_of_file) {
        // An EOF with no open transfer saves nothing, but it still reaches close() below.
        if (rawData == null || newFile == null) {
            ZoovLog.BIKE_FILE_RAW_DATA.v("Ignore EOF, reason: new_file not present")

            val firmwareVersion = B2ppChannelManager.bikeData.value?.firmwareVersion?.prettyPrintVersion()

            Analytics.logEvent(
                    context = appCtx,
                    event = "extra_raw_data_eof_no_new_file",
                    bundle = Bundle().apply { putString("firmware_version", firmwareVersion) })

        } else {
            // For example, if the transfer started at 2000 and EOF arrives at 2750, this gives 750
            // ms.
            val totalTime = startAt?.let { System.currentTimeMillis() - it }
            ZoovLog.BIKE_FILE_RAW_DATA.i("EOF file received after $totalTime milli seconds, file size: ${rawData?.size}")

            val fileType = ZoovBikeFileType.RAW_DATA
            val file = BikeFileHolder(bikeId, newFile!!, fileType)
            BikeFileManager.saveFile(file, rawData!!, fileType)
        }

        // Every EOF resets the state, so a repeated EOF falls into the no-header branch.
        close()
    }

    private fun handleNewFile(newFile: new_file) {
        // Starting a new file discards any earlier partial buffer and resets the timer.
        rawData = byteArrayOf()

        this.newFile = newFile

        startAt = System.currentTimeMillis()

        ZoovLog.BIKE_FILE_RAW_DATA.i("Receiving new file. Bike: $bikeId, Timestamp: ${newFile.timestamp}")
    }

    /**
     * Resets all state; after this, data and EOF are ignored until another new_file arrives.
     */
    fun close() {
        newFile = null
        rawData = null
        startAt = null
    }

    @Synchronized
    fun receiveRawMessage(message: raw_data_message) {

        when (message.msgCase) {
            raw_data_message.MsgCase.NEW_FILE -> handleNewFile(message.newFile)
            raw_data_message.MsgCase.DATA -> handleData(message.data)
            raw_data_message.MsgCase.EOF -> handleEof(message.eof)
            raw_data_message.MsgCase.ABORT -> handleAbort(message.abort)
            // A message with no case set is only logged and leaves any open transfer as it is.
            raw_data_message.MsgCase.MSG_NOT_SET -> ZoovLog.BIKE_FILE_RAW_DATA.i("Uncovered MSG_NOT_SET")
            else -> {}
        }
    }
}
