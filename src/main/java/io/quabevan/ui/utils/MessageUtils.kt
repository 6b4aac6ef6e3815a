/*
 * Shows an error text as a long toast in the given activity.
 */
package io.quabevan.ui.utils

import android.app.Activity
import android.widget.Toast

object MessageUtils {
    fun showErrorMessage(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
