/*
 * Collects bike files of two kinds, raw data and logs, moves them in batches into a per-type zip
 * folder, compresses each batch into one zip and uploads it to a signed storage URL. startLoop
 * calls uploadFilesBatchGlobal every two minutes. Each call starts one coroutine per enabled type
 * that first retries any leftover zip, then moves new files, zips them and uploads. Per-type state
 * (job, lastUploadStarted, folders, zip file) lives on ZoovBikeFileType, and lastUploadStarted
 * acts as a lock that expires after ten minutes.
 */
package io.quabevan.zoovble.service.bike_file_receiver

import io.quabevan.zoovble.ZoovBLE
import io.quabevan.zoovble.service.api.raw_data.RawDataService
import io.quabevan.zoovble.util.log.ZoovLog

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object BikeFileManager {
    /**
     * 2 * 60 * 1000 = 120000 ms, the pause between rounds in startLoop.
     */
    private const val timeDelay: Long = 2 * 60 * 1000

    /**
     * True when either type has a leftover zip or at least one matching file waiting in its files
     * directory.
     */
    private fun haveFileToUpload(): Boolean {
        return with(ZoovBikeFileType.RAW_DATA) {
            if (this.zipFile.exists() || ZoovBikeFileType.LOGS.zipFile.exists()) {
                return true
            }
            // listFiles returns null when the directory is missing, which counts as zero here.
            var count = this.filesDirectory.listFiles(FilenameFilter(this))?.size ?: 0
            count += ZoovBikeFileType.LOGS.filesDirectory.listFiles(FilenameFilter(ZoovBikeFileType.LOGS))?.size ?: 0
            count > 0
        }
    }

    /**
     * Returns the files already sitting in the zip folder plus new ones moved there. Leftovers
     * come from a batch whose upload failed, and they join the next zip.
     */
    internal fun moveFileToZipFolder(type: ZoovBikeFileType): ArrayList<BikeFileHolder> {
        val res: ArrayList<BikeFileHolder> = ArrayList()
        // This is listed before mkdirs, so a missing zip folder yields null and contributes
        // nothing.
        var lastCompleteZipFiles = type.zipDirectory.listFiles(FilenameFilter(type))
        // Stops at the first file modified during the last 5 seconds
        var lastModifiedFiles = type.filesDirectory.listFiles(FilenameFilter(type))?.takeWhile { it.lastModified() < (System.currentTimeMillis() - 5000) }

        type.zipDirectory.mkdirs()

        // Keep the files left in the zip folder by an earlier batch
        lastCompleteZipFiles?.forEach {
            res.add(BikeFileHolder(it))
        }

        // At most 25 new files per batch. Since takeWhile stops at the first recent file, older
        // files listed after it wait for a later round.
        lastModifiedFiles?.take(25)?.forEach {
            val filename = it.name
            val newFile = File(type.zipDirectory, filename)
            // The holder is built from the destination path, so later steps read the file from the
            // zip folder.
            it.renameTo(newFile)
            res.add(BikeFileHolder(newFile))
        }

        return res
    }

    /**
     * Writes each holder's file as an entry named zipFolder/filePath. On any exception the partial
     * zip is deleted, so uploadFile finds nothing to send.
     */
    internal fun createZip(list: ArrayList<BikeFileHolder>, type: ZoovBikeFileType) {
        val zipFile = type.zipFile
        try {
            val fos = FileOutputStream(zipFile)
            val zipOut = ZipOutputStream(BufferedOutputStream(fos))
            val BUFFER_SIZE = 6 * 1024
            val data = ByteArray(BUFFER_SIZE)
            list.forEach {
                val fi = FileInputStream(it.file)
                val origin = BufferedInputStream(fi, BUFFER_SIZE)
                val entry = ZipEntry("${type.zipFolder}/${it.getFilePath()}")
                zipOut.putNextEntry(entry)
                var count = origin.read(data, 0, BUFFER_SIZE)
                while (count != -1) {
                    zipOut.write(data, 0, count)
                    count = origin.read(data, 0, BUFFER_SIZE)
                }
                origin.close()
            }
            // Closing writes the zip's central directory. Without it the archive cannot be read.
            zipOut.close()
        } catch (ex: Exception) {
            ZoovLog.BIKE_FILE.e(ex)
            zipFile.delete()
        }
    }

    /**
     * Returns false when there is no zip or the upload throws. On success it deletes the zip and
     * the whole zip folder, so moved source files are removed only after they have been sent.
     */
    private suspend fun uploadFile(type: ZoovBikeFileType, generateZipAfterFinish: Boolean = false): Boolean {
        val zipFileToUpload = type.zipFile
        if (!zipFileToUpload.exists()) {
            return false
        }

        ZoovLog.BIKE_FILE.i("${type.folder} - Trying to upload file \"${zipFileToUpload.name}\"")

        try {
            // nanoTime gives each upload its own remote name under compressed/.
            val filePath = "compressed/${System.nanoTime()}.zip"
            // Upload to the bucket of this file type
            val signedUrl = RawDataService.generateGcsSignedUrl(filePath, type.bucket)
            RawDataService.uploadFile(signedUrl.url, zipFileToUpload)
            ZoovLog.BIKE_FILE.i("${type.folder} - Succeed upload of file \"${zipFileToUpload.name}\"")
            zipFileToUpload.delete()
            type.zipDirectory.deleteRecursively()
        } catch (e: Throwable) {
            ZoovLog.BIKE_FILE.i(e, "${type.folder} - Failed to upload file \"${zipFileToUpload.name}\"")
            return false
        } finally {
            if (generateZipAfterFinish) {
                type.zipDirectory.deleteRecursively()
            }
        }

        return true
    }

    private fun uploadFilesBatch(type: ZoovBikeFileType) {
        ZoovLog.BIKE_FILE.i("${type.folder} - Request to create a new upload batch")

        // Example: a batch that started 5 minutes ago is after now minus 10 minutes, so this call
        // returns. After 12 minutes the old job is cancelled and a new one starts.
        val lastUploadStarted = type.lastUploadStarted
        if (lastUploadStarted != null) {
            val maxDateForLastProgress = Calendar.getInstance()
            maxDateForLastProgress.add(Calendar.MINUTE, -10)

            if (lastUploadStarted.after(maxDateForLastProgress.time)) {
                ZoovLog.BIKE_FILE.i("${type.folder} - Last batch still in progress (less then 10min) - $lastUploadStarted")
                return
            }

            ZoovLog.BIKE_FILE.w("${type.folder} - Last batch still in progress but too old -> cancel (more then 10min) - $lastUploadStarted")
            type.job?.cancel()
        }

        type.job = CoroutineScope(Dispatchers.IO).launch {
            try {
                type.lastUploadStarted = Date()

                // A zip left by a failed upload is retried first. If the retry fails, the lock is
                // cleared and the files stay, so the next round tries again.
                if (type.zipFile.exists() && !uploadFile(type)) {
                    type.lastUploadStarted = null
                    ZoovLog.BIKE_FILE.e(RuntimeException("${type.folder} - Failed to upload last batch"))
                    return@launch
                }

                val list = moveFileToZipFolder(type)
                if (list.isEmpty()) {
                    type.lastUploadStarted = null
                    return@launch
                }

                ZoovLog.BIKE_FILE.i("${type.folder} - Start new batch")

                createZip(list, type)
                // The result is ignored. A failed upload leaves the zip and folder in place for
                // the retry at the start of the next batch.
                uploadFile(type)

                type.lastUploadStarted = null
            } catch (e: OutOfMemoryError) {
                ZoovLog.BIKE_FILE.e(e)
            }
        }
    }

    internal fun uploadFilesBatchGlobal() {
        if (ZoovBLE.enableRawDataLog) {
            uploadFilesBatch(ZoovBikeFileType.RAW_DATA)
        }

        if (ZoovBLE.enableBikeLog) {
            uploadFilesBatch(ZoovBikeFileType.LOGS)
        }
    }

    /**
     * The stream is opened outside try, so a failure to open propagates to the caller. A failed
     * write deletes the partial file.
     */
    fun saveFile(zrd: BikeFileHolder, rawData: ByteArray, fileType: ZoovBikeFileType) {
        ZoovLog.BIKE_FILE.i("${fileType.folder} - Saving new file")

        val outputStreamFile = FileOutputStream(zrd.file)
        try {
            outputStreamFile.write(rawData)
            ZoovLog.BIKE_FILE.i("${fileType.folder} - Saved zrd file at ${zrd.file.absolutePath}")
        } catch (e: IOException) {
            e.printStackTrace()
            zrd.file.delete()
        } catch (e: NullPointerException) {
            zrd.file.delete()
        } finally {
            outputStreamFile.close()
        }
    }

    /**
     * Being set is the guard that keeps startLoop from launching a second loop.
     */
    lateinit var loop: Job
    fun startLoop() {
        if (!ZoovBLE.enableRawDataLog && !ZoovBLE.enableBikeLog) {
            return
        }
        if (this::loop.isInitialized) {
            return
        }

        // The loop runs until cancelled, and nothing here cancels it.
        loop = CoroutineScope(Dispatchers.Default).launch {
            while (true) {
                uploadFilesBatchGlobal()
                delay(timeDelay)
            }
        }
    }
}
