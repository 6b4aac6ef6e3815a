/*
 * Timber tree that writes to logcat under a [Zoov] tag prefix, filtered by ZoovBLE.logLevel.
 */
package io.quabevan.zoovble.util.log

import android.util.Log
import io.quabevan.zoovble.ZoovBLE
import timber.log.Timber

class LogTree : Timber.Tree() {
  private fun logFormatted(priority: Int, tag: String?, message: String, t: Throwable?) {
    Log.println(priority, tag, message)
    t?.printStackTrace()
  }

  override fun isLoggable(tag: String?, priority: Int) = when (ZoovBLE.logLevel) {
    ZoovBLE.LogLevel.NONE -> false
    // In DEBUG every priority is logged; in RELEASE only Log.ERROR passes.
    ZoovBLE.LogLevel.DEBUG -> true
    ZoovBLE.LogLevel.RELEASE -> priority == Log.ERROR
  }

  /**
   * Newlines become spaces so each entry stays on one logcat line. The tag "BLE" becomes
   * "[Zoov]BLE".
   */
  override fun log(priority: Int, tag: String?, message: String, t: Throwable?) = logFormatted(
    priority,
    "${if (tag != null) "[Zoov]$tag" else "[Zoov]"}",
    message.replace('\n', ' '),
    t
  )
}
