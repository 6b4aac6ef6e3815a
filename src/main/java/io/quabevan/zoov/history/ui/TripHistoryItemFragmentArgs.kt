/*
 * Reads the item screen's trip out of a navigation Bundle and fails fast when it is absent or
 * null.
 */
package io.quabevan.zoov.history.ui

import android.os.Bundle
import androidx.navigation.NavArgs
import io.quabevan.zoov.network.model.trip.TripEnded

/** The arguments of TripHistoryItemFragment (Safe Args, written by hand). */
public data class TripHistoryItemFragmentArgs(
  public val trip: TripEnded
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): TripHistoryItemFragmentArgs {
      // Set before reading, so the Serializable TripEnded is resolved with the app's class loader.
      bundle.setClassLoader(TripHistoryItemFragmentArgs::class.java.classLoader)
      val __trip : TripEnded
      // A missing key and a key mapped to null both throw IllegalArgumentException, each with its
      // own message.
      if (bundle.containsKey("trip")) {
        __trip = bundle.get("trip") as TripEnded? ?: throw IllegalArgumentException("Argument \"trip\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"trip\" is missing and does not have an android:defaultValue")
      }
      return TripHistoryItemFragmentArgs(__trip)
    }
  }
}
