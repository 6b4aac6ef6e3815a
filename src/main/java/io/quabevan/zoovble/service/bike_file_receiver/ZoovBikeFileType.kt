/*
 * Lists the two kinds of bike file. Each one is tied to a folder name, an extension and an upload
 * bucket, and the app-private paths a batch uses are derived from the folder name. Each constant
 * also holds mutable batch state, a start time and a job, which every user of that constant
 * shares.
 */
package io.quabevan.zoovble.service.bike_file_receiver

import io.quabevan.zoovble.service.api.raw_data.model.GenerateGcsSignedUrlBody.BucketType
import java.io.File
import java.util.Date
import kotlinx.coroutines.Job
import splitties.init.appCtx

/**
 * Kind of file received from the bike: where it is stored, zipped and uploaded.
 */
enum class ZoovBikeFileType(
    val folder: String,
    val fileExtension: String,
    val bucket: BucketType,
) {
    RAW_DATA("raw_data", ".zrd", BucketType.BIKE),
    LOGS("bike_logs", ".zlg", BucketType.BIKE_LOGS);

    /** Received files wait here until a batch moves them to [zipDirectory]. */
    val filesDirectory: File
        get() = File(appCtx.filesDir, folder).apply { mkdirs() }

    /** Top folder of the entries in the zip, and name of the folder that holds the batch. */
    val zipFolder: String
        get() = "${folder}_zip"

    /**
     * Unlike filesDirectory, reading this never creates the folder.
     */
    val zipDirectory: File
        get() = File(appCtx.filesDir, zipFolder)

    val zipFile: File
        get() = File(appCtx.filesDir, "$folder.zip")

    /** Start of the running upload batch, null when none runs. */
    var lastUploadStarted: Date? = null

    var job: Job? = null
}
