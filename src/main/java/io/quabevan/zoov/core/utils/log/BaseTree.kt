/*
 * A Timber tree that prefixes every tag, flattens each message and passes it to subclasses through
 * logFormatted, skipping verbose and debug.
 */
package io.quabevan.zoov.core.utils.log

import android.util.Log
import timber.log.Timber

abstract class BaseTree : Timber.Tree() {

    abstract fun logFormatted(priority: Int, tag: String, message: String, t: Throwable?)

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val sanitizedTag = tag?.let { "[Ridely]$it" } ?: "[Ridely]"
        // Newlines become spaces so each entry stays on one line.
        val sanitizedMessage = message.replace('\n', ' ')
        logFormatted(priority, sanitizedTag, sanitizedMessage, t)
    }

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return priority != Log.VERBOSE && priority != Log.DEBUG
    }
}
