/*
 * Each getter calls Timber.tag, which sets a tag for the next log call on the current thread and
 * returns the Timber forest. ZoovLog.BLE.d(...) therefore tags only that entry, and the inline
 * getter makes a fresh call on every access.
 */
package io.quabevan.zoovble.util.log

import timber.log.Timber

// This object is used for consistent log tree tags
object ZoovLog {
  val API: Timber.Tree
    inline get() = Timber.tag("[API]")

  val BIKE_AUTO_REPORT: Timber.Tree
    inline get() = Timber.tag("[BIKE][AUTO_REPORT]")

  val BIKE_FILE: Timber.Tree
    inline get() = Timber.tag("[BIKE_FILE]")

  @JvmStatic
  val BIKE_FILE_RAW_DATA: Timber.Tree
    inline get() = Timber.tag("[BIKE_FILE][RAW_DATA]")

  val B2PP: Timber.Tree
    inline get() = Timber.tag("[B2PP]")

  val BLE: Timber.Tree
    inline get() = Timber.tag("[BLE]")

  val BLE_LIB: Timber.Tree
    inline get() = Timber.tag("[BLE][LIB]")

  val B2PP_OTA: Timber.Tree
    inline get() = Timber.tag("[B2PP][OTA]")

  val HTTP: Timber.Tree
    inline get() = Timber.tag("[HTTP]")

  val LOCATION: Timber.Tree
    inline get() = Timber.tag("[LOCATION][REPORT]")

  val NOTIFICATION: Timber.Tree
    inline get() = Timber.tag("[NOTIFICATION]")

  val TRIP_AUTO_REPORT: Timber.Tree
    inline get() = Timber.tag("[TRIP][AUTO_REPORT]")
}
