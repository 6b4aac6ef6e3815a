package io.quabevan.zoovble.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.annotation.Size
import androidx.fragment.app.Fragment

class Analytics {
  companion object {
    const val TRIP_ID = "trip_id"

    /**
     * Logs an event. Currently does nothing.
     *
     * @param context the calling context
     * @param event the event to be logged
     */
    fun logEvent(context: Context?, @Size(min = 1L, max = 40L) event: String) {
    }

    /**
     * Logs an event with extra data inside a bundle. Currently does nothing.
     *
     * @param context the calling context
     * @param event the event to be logged
     * @param bundle the extra data to be logged with event
     */
    fun logEvent(context: Context?, @Size(min = 1L, max = 40L) event: String, bundle: Bundle) {
    }

    /**
     * Logs an event with extra data as key/value pairs. Currently does nothing.
     *
     * @param context the calling context
     * @param event the event to be logged
     * @param data the extra data to be logged with event
     */
    fun logEvent(context: Context?, @Size(min = 1L, max = 40L) event: String, vararg data: Pair<String, String>) {
    }

    /**
     * Logs a screen view. Currently does nothing.
     *
     * @param activity a reference to the Activity
     * @param screenName the screen display name
     */
    fun setCurrentScreen(activity: Activity, screenName: String?) {
    }

    /**
     * Logs a screen view. Currently does nothing.
     *
     * @param fragment a reference to the Fragment
     * @param screenName the screen display name
     */
    fun setCurrentScreen(fragment: Fragment, screenName: String?) {
    }
  }
}
