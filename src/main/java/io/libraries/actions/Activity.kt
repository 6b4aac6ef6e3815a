/*
 * The launch is requested from current before current finishes itself.
 */
package io.libraries.actions

import android.app.Activity
import android.content.Intent

/** Starts `intent` and closes `current`, so back does not return to it. */
fun startActivityAndFinishCurrent(current: Activity, intent: Intent) {
    current.startActivity(intent)
    current.finish()
}
