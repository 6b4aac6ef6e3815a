/*
 * Accepts a name when its root-locale lowercase form ends with the file type's extension, and
 * rejects every name when the directory does not exist.
 */
package io.quabevan.zoovble.service.bike_file_receiver

import java.io.File
import java.util.Locale

internal class FilenameFilter(private val fileType: ZoovBikeFileType) : java.io.FilenameFilter {

    override fun accept(dir: File, name: String): Boolean {
        return if (dir.exists()) {
            name.lowercase(Locale.ROOT).endsWith(fileType.fileExtension)
        } else {
            false
        }
    }
}
