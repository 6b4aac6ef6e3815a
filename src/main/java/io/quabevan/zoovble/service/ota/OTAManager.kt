/*
 * Runs a firmware update of one bike over the B2PP update channel. On creation it asks
 * BikeRepository for the latest firmware and compares it with the bike's version. If the bike is
 * older, it opens the update channel when auto update is enabled. When the channel opens, it
 * downloads the file, keeps it in memory with its CRC, and announces it to the bike. After
 * GO_FOR_UPDATE it sends batches of ackFrequency chunks, waiting for an ack between batches, then
 * sends an end of file. Progress, rate, errors and completion go into the shared bikeData
 * LiveData, and a channel CLOSE cancels the transfer.
 */
package io.quabevan.zoovble.service.ota

import android.os.SystemClock

import androidx.lifecycle.MutableLiveData

import b2pp.ctrl.Ctrl
import b2pp.update.Update

import com.google.protobuf.ByteString

import io.quabevan.zoovble.ZoovBLE
import io.quabevan.zoovble.model.bike.BikeData
import io.quabevan.zoovble.model.bike.OtaStatus
import io.quabevan.zoovble.model.firmware.BikeFirmware
import io.quabevan.zoovble.service.api.bike.BikeRepository
import io.quabevan.zoovble.service.api.file.FileService
import io.quabevan.zoovble.service.b2pp.B2ppChannelManager
import io.quabevan.zoovble.service.b2pp.B2ppMessageBuilder
import io.quabevan.zoovble.service.b2pp.B2ppSender
import io.quabevan.zoovble.util.Analytics
import io.quabevan.zoovble.util.log.ZoovLog
import io.reactivex.rxkotlin.subscribeBy

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import splitties.init.appCtx

class OTAManager internal constructor(
  private val channelManager: B2ppChannelManager,
  private val sender: B2ppSender?,
  private val bikeSerialNumber: Int,
  private var bikeData: MutableLiveData<BikeData>
) {
  /**
   * Size of the chunks we will send to the bike
   */
  private var chunkSize = 0
  /**
   * Number of chunks sent in one batch before waiting for an ack; set from GO_FOR_UPDATE.
   */
  private var ackFrequency = 0

  /**
   * Number total of bytes we have sent to the bike
   */
  private var sentBytes = 0

  /**
   * Reset to the time GO_FOR_UPDATE arrives; the upload rate and the total duration are measured
   * from it.
   */
  private var startSendMillis = SystemClock.elapsedRealtime()
  /**
   * Set only once the download succeeds, so chunk sending must not start before that.
   */
  private lateinit var fileData: ByteArray
  private var fileSize = 0
  private var fileCrc32 = 0L
  private var eofSent = false
  /**
   * Set once a failed download has been retried.
   */
  private var retried = false

  /**
   * Set when the bike closes the channel and cleared when it opens again; download callbacks, the
   * fw available message and ack handling stop early while it is set.
   */
  private var cancelUpdate = false

  /**
   * Set only when a newer firmware was found; its url and version drive the download and the fw
   * available message.
   */
  private var bikeFirmwareResponse: BikeFirmware? = null

  init {
    clearValues()
    cancelUpdate = false
    // The version check starts as soon as the manager is built, so bikeData should already hold
    // the bike's firmware version.
    checkUpdate()
  }

  private fun cancelUpdateInternally() {
    cancelUpdate = true
    clearValues()
  }

  internal fun receiveUpdateMessage(message: Update.update_message) {
    when (message.msgCase) {
      // GO_FOR_UPDATE starts chunk sending, ACK moves to the next batch or finishes, and
      // MAX_ACK_FREQUENCY answers the ack number request; CHUNK is only logged.
      Update.update_message.MsgCase.GO_FOR_UPDATE -> handleGoForUpdate(message.goForUpdate)
      Update.update_message.MsgCase.CHUNK -> ZoovLog.B2PP_OTA.i("OTA - CHUNK received")
      Update.update_message.MsgCase.ACK -> handleAckMessage(message.ack)
      Update.update_message.MsgCase.MAX_ACK_FREQUENCY -> handleMaxAckMessage(message.maxAckFrequency)
      else -> {}
    }
  }

  @Synchronized
  internal fun receiveChannelOpMessage(message: Ctrl.channel_op) {

    // Check last received message and handle it
    when (message.op) {
      Ctrl.operation.OPEN -> onUpdateChannelOpened()
      // A close from the bike cancels the transfer, so late download or ack callbacks do nothing.
      Ctrl.operation.CLOSE -> cancelUpdateInternally()
      else -> {}
    }
  }

  private fun checkUpdate() {

    BikeRepository.getFirmware(bikeSerialNumber)
      .subscribeBy(
        onError = { ZoovLog.B2PP_OTA.e(it, "Unable to check last version") },
        onSuccess = { response ->
          ZoovLog.B2PP_OTA.i("Check last version available: $response")
          handleBikeFirmwareResponse(response.firmware)
        }
      )
  }

  private fun handleBikeFirmwareResponse(response: BikeFirmware) {
    // Compare update version to bike version
    bikeData.value?.firmwareVersion?.let {
      // needsUpdateComparedTo decides the direction, and nothing below runs when the bike is
      // already up to date.
      if (it.needsUpdateComparedTo(
          response.getFirmwareVersionArray()
        )
      ) {
        ZoovLog.B2PP_OTA.i(
          "Needs firmware update ${it.prettyPrintVersion()} -> ${response.prettyPrintVersion()}"
        )
        bikeData.value = bikeData.value?.copy(
          otaStatus = OtaStatus.Init,
          otaUploadVersion = response
        )
        bikeFirmwareResponse = response

        // Without auto update, the status still shows Init with the target version, but the
        // channel is not opened here.
        if (ZoovBLE.enableAutoFirmwareUpdate) {
          channelManager.openUpdateChannel()
        }
      } else {
        ZoovLog.B2PP_OTA.i(
          "No firmware update needed  " +
            "${it.prettyPrintVersion()} -> ${response.prettyPrintVersion()}"
        )
      }
    } ?: run {
      ZoovLog.B2PP_OTA.w("Unable to check firmware update, no bike information")
    }
  }

  private fun clearValues() {
    // eofSent, ackFrequency and retried are not reset here.
    chunkSize = 0
    sentBytes = 0
    fileSize = 0
    fileCrc32 = 0
  }

  private fun downloadError(url: String) {
    clearValues()
    // retried is never reset, so a failed download is retried at most once per OTAManager
    // instance; a second failure ends the update with an error, on the main thread where the
    // status is set.
    if (!retried) {
      retried = true
      fetchFirmwareUpdate(url)
    } else {
      CoroutineScope(Dispatchers.Main).launch { error("Unable to download firmware file") }
    }
  }

  private fun error(message: String) {
    bikeData.value = bikeData.value?.copy(
      otaStatus = OtaStatus.Error(message)
    )
    ZoovLog.B2PP_OTA.i("Abort update - $message")
    channelManager.closeChannel(Ctrl.channel.UPDATE)
    clearValues()
  }

  private fun fetchFirmwareUpdate(url: String) {
    ZoovLog.B2PP_OTA.i("Download firmware file")
    FileService.getFile(url)
      .subscribeBy(
        onError = {
          ZoovLog.B2PP_OTA.e(it, "Unable to download firmware file")
          if (!cancelUpdate) downloadError(url)
        },
        onSuccess = {
          ZoovLog.B2PP_OTA.i("Firmware file downloaded")
          if (cancelUpdate) return@subscribeBy
          onFirmwareDownloaded(url, it)
        }
      )
  }

  private fun onFirmwareDownloaded(url: String, responseBody: ResponseBody) {
    saveFile(responseBody)?.let { file ->
      try {
        // Store update file in memory
        this.fileData = file.readBytes()
        this.fileSize = this.fileData.size
        // The CRC and size are kept so the fw available message can describe the whole image
        // before any chunk is sent.
        this.fileCrc32 = OtaManagerHelper.crc32(this.fileData)
        startSendFile()
      } catch (e: IOException) {
        e.printStackTrace()
        downloadError(url)
      }
    } ?: run {
      ZoovLog.B2PP_OTA.i("send firmware: content is null !")
      downloadError(url)
    }
  }

  private fun onUpdateChannelOpened() {
    ZoovLog.B2PP_OTA.i("Update channel opened")

    // A channel opened before a newer firmware was found has nothing to send, so it is closed
    // straight away.
    bikeFirmwareResponse?.let {
      cancelUpdate = false
      // A new transfer has not sent its end of file yet.
      eofSent = false
      fetchFirmwareUpdate(it.url)
    } ?: run {
      ZoovLog.B2PP_OTA.i("Unable to start OTA update, bike firmware is not correctly setup")
      channelManager.closeChannel(Ctrl.channel.UPDATE)
    }
  }

  /**
   * Save the downloadedFile to disk
   */
  private fun saveFile(body: ResponseBody): File? {
    try {
      ZoovLog.B2PP_OTA.i("Save firmware file on disk")
      // The file always goes to the same path in filesDir, so each download overwrites the
      // previous one.
      val dir: String = appCtx.filesDir.toString() + File.separator + "firmware_update.bin"
      val file = File(dir)
      var inputStream: InputStream? = null
      var outputStream: FileOutputStream? = null
      try {
        val fileReader = ByteArray(4096)
        inputStream = body.byteStream()
        outputStream = FileOutputStream(file)
        // Copies the body in 4096-byte blocks until read returns -1 at the end of the stream.
        while (true) {
          val read = inputStream.read(fileReader)
          if (read == -1) {
            break
          }
          outputStream.write(fileReader, 0, read)
        }
        outputStream.flush()
        return file
      } catch (e: IOException) {
        ZoovLog.B2PP_OTA.e(e, "- OTA - saveFile - Exception 1")
        return null
      } finally {
        // Streams are closed on both success and failure; an IOException thrown while closing is
        // caught by the outer handler.
        inputStream?.close()
        outputStream?.close()
      }
    } catch (e: IOException) {
      ZoovLog.B2PP_OTA.e(e, "- OTA - saveFile - Exception 2")
      return null
    }
  }

  private fun startSendFile() {
    if (bikeData.value?.firmwareVersion == null) {
      // Bike version unknown: announce the firmware right away with an ack frequency of 1
      sendFwAvailableMessage(1)
    } else {
      // Ask the bike for its maximum ack frequency first
      sender?.dispatch(B2ppMessageBuilder.buildOtaGetAckNumber(16))
    }
  }

  private fun sendFwAvailableMessage(ackFrequency: Int) {
    if (cancelUpdate) return
    ZoovLog.B2PP_OTA.i("Send <fw available> to bike, wait GO FOR UPDATE")
    // bikeFirmwareResponse is non-null here because a download only starts when it is set. toInt
    // keeps the low 32 bits of the Long CRC.
    sender?.dispatch(
      B2ppMessageBuilder.buildFWAvailableMessage(
        bikeFirmwareResponse!!.major,
        bikeFirmwareResponse!!.minor,
        bikeFirmwareResponse!!.bugfix,
        fileCrc32.toInt(),
        fileSize,
        ackFrequency
      )
    )
  }

  private fun sendChunkMessage() {
    // The last chunk is whatever remains. For example, with fileSize 1000, chunkSize 256 and
    // sentBytes 768, 768+256 >= 1000, so bytes 768 to 1000 (232 bytes) are sent.
    val bytesToSend = if (this.sentBytes + chunkSize >= fileSize) {
      // Send Last Chunk.
      ZoovLog.B2PP_OTA.i("Sending last chunk")
      fileData.copyOfRange(this.sentBytes, fileSize)
    } else {
      fileData.copyOfRange(this.sentBytes, this.sentBytes + chunkSize)
    }
    sender?.dispatch(B2ppMessageBuilder.buildChunkMessage(ByteString.copyFrom(bytesToSend)))
  }

  private fun sendChunkBatch() {
    // Write OTA chunk batch
    CoroutineScope(Dispatchers.IO).launch {
      var i = 0
      // The batch stops at the file's end, and a shorter last chunk counts as its own size.
      while ((i < ackFrequency) && (sentBytes < fileSize)) {
        sendChunkMessage()
        sentBytes = minOf(sentBytes + chunkSize, fileSize)
        i++
      }
    }
  }

  private fun sendEof() {
    sender?.dispatch(B2ppMessageBuilder.buildEOFMessage())
    // From here on, the next ok ack is treated as confirmation of the whole image.
    eofSent = true
  }

  private fun handleGoForUpdate(goForUpdate: Update.go_for_update) {
    // Any error code other than UPDATE_NO_ERROR aborts before the transfer parameters are read.
    if (goForUpdate.error != null && goForUpdate.error != Update.update_error.UPDATE_NO_ERROR) {
      error(goForUpdate.error.name)
      return
    }

    // A zero chunk size would never advance sentBytes, and a zero ack frequency would send empty
    // batches, so the upload could not progress.
    if (goForUpdate.chunkSize <= 0 || goForUpdate.ackFrequency <= 0) {
      error("Invalid update parameters")
      return
    }

    ackFrequency = goForUpdate.ackFrequency
    chunkSize = goForUpdate.chunkSize
    ZoovLog.B2PP_OTA.i("GO FOR UPDATE received - ackFrequency: $ackFrequency - chunkSize: $chunkSize")
    startSendMillis = SystemClock.elapsedRealtime()
    bikeData.value = bikeData.value?.copy(
      otaStatus = OtaStatus.Uploading(0, 0),
      otaUploadStartMillis = startSendMillis
    )
    sendChunkBatch()
  }

  private fun handleAckMessage(message: Update.ack) {
    // A negative ack aborts at any stage, including after the end of file.
    if (!message.ok) {
      error("No ok on ack")
      Analytics.logEvent(appCtx, "extra_ota_error_validating")
      return
    }

    if (eofSent) {
      handleAckMessageEof()
    } else {
      handleAckMessageNotEof()
    }
  }

  private fun handleAckMessageEof() {
    channelManager.closeChannel(Ctrl.channel.UPDATE)
    // Duration runs from GO_FOR_UPDATE to the final ack.
    val millisUp: Long = SystemClock.elapsedRealtime() - startSendMillis
    // The last Uploading rate is read here, before the status is replaced by Done.
    bikeData.value?.otaStatus?.let {
      if (it is OtaStatus.Uploading) {
        ZoovLog.B2PP_OTA
          .i(
            "FW Update Duration: ${millisUp / 1000} seconds" +
              " - Rate: ${it.otaUploadRate} B/s"
          )
      }
    }
    bikeData.value = bikeData.value?.copy(
      otaStatus = OtaStatus.Done(millisUp)
    )
  }

  private fun handleAckMessageNotEof() {
    if (cancelUpdate) return
    // Progress and rate come from sentBytes, which already counts the batch the bike has just
    // acknowledged.
    val progress = OtaManagerHelper.getProgress(sentBytes, fileSize)
    val byteRate = OtaManagerHelper.getRateAsBytePerSecond(startSendMillis, sentBytes)

    bikeData.value?.otaStatus?.let {
      if (it is OtaStatus.Uploading) {
        // Progress is logged only when the percentage changes, but the status is updated on every
        // ack.
        if (progress != it.otaUploadProgress) {
          ZoovLog.B2PP_OTA.i("FW Update Progress: $progress%. Rate=${byteRate.roundToInt()} B/s")
        }
      }
    }
    bikeData.value = bikeData.value?.copy(
      otaStatus = OtaStatus.Uploading(progress, byteRate.roundToInt())
    )

    // Check if we have to send an end of file
    if (sentBytes >= fileSize) {
      sendEof()
    } else {
      sendChunkBatch()
    }
  }

  private fun handleMaxAckMessage(ackMax: Update.get_max_ack_frequency) {
    // The bike's maximum is used as is for the ack frequency in the announcement.
    sendFwAvailableMessage(ackMax.ackFrequency)
  }
}
