/*
 * Builds the local file that holds a file received from a bike. The file name encodes the product,
 * serial number, firmware version, project type, board id and UTC start time. The raw-data and log
 * constructors derive this name from the incoming file's metadata, while the File constructor
 * wraps an existing file. getFilePath turns the flat name back into a slash-separated path.
 */
package io.quabevan.zoovble.service.bike_file_receiver

import b2pp.logs.Logs
import b2pp.raw_data.RawData
import io.quabevan.zoovble.service.b2pp.B2ppChannelManager
import io.quabevan.zoovble.util.extension.isoPrint
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class BikeFileHolder {

    val file: File

    constructor(serialNumber: Int, newFile: RawData.new_file, fileType: ZoovBikeFileType) {
        val fileName =
            getFileName(
                fileType,
                serialNumber,
                newFile.timestamp,
                newFile.firmwareMajor,
                newFile.firmwareMinor,
                newFile.firmwareBugfix,
                newFile.projectType.toString().lowercase(Locale.ROOT),
                newFile.boardId
            )
        file = File(fileType.filesDirectory, fileName)
    }

    constructor(serialNumber: Int, newFile: Logs.new_file, fileType: ZoovBikeFileType) {
        val fileName =
            getFileName(
                fileType,
                serialNumber,
                newFile.timestamp,
                newFile.firmwareMajor,
                newFile.firmwareMinor,
                newFile.firmwareBugfix,
                newFile.projectType.toString().lowercase(Locale.ROOT),
                newFile.boardId
            )
        file = File(fileType.filesDirectory, fileName)
    }

    constructor(file: File) {
        this.file = file
    }

    private fun getFileName(
        fileType: ZoovBikeFileType,
        serialNumber: Int,
        timestamp: Int,
        firmwareMajor: Int,
        firmwareMinor: Int,
        firmwareBugfix: Int,
        projectType: String,
        boardId: Int
    ): String {
        val start = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Multiplying by a Long keeps the seconds-to-milliseconds conversion from overflowing Int.
        start.timeInMillis = timestamp * 1000L
        val startName = start.time.isoPrint + fileType.fileExtension
        var version = "$firmwareMajor.$firmwareMinor.$firmwareBugfix"
        // The product is read from the current bike data when the holder is built. A name such as
        // PRODUCT_ABC becomes abc, and a missing value gives unknown_product.
        val product: String =
            B2ppChannelManager.bikeData.value?.product?.name?.lowercase(Locale.getDefault())?.replace("product_", "")
                ?: "unknown_product"
        // The path segments are joined with '@' so the whole path is stored as a single file name
        return "$product/$serialNumber/$version/$projectType/$boardId/$startName".replace('/', '@')
    }

    fun getFilePath(): String = file.name.replace('@', '/')
}
