/*
 * Reads the arguments from a Bundle. paymentInfo is required and non-null; trip and rentalId
 * default to null when their keys are absent.
 */
package io.quabevan.zoov.view._modal.payment_checkout

import android.os.Bundle
import androidx.navigation.NavArgs
import io.quabevan.zoov.network.model.recovery.PaymentInfo
import io.quabevan.zoov.network.model.trip.TripEnded

/** The arguments of PaymentCheckoutFragment (Safe Args, written by hand). */
public data class PaymentCheckoutFragmentArgs(
  public val paymentInfo: PaymentInfo,
  public val trip: TripEnded? = null,
  public val rentalId: String? = null
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): PaymentCheckoutFragmentArgs {
      // Lets the bundle load the app's argument classes before they are read.
      bundle.setClassLoader(PaymentCheckoutFragmentArgs::class.java.classLoader)
      val __paymentInfo : PaymentInfo
      if (bundle.containsKey("paymentInfo")) {
        // A key that is present but holds null throws, just as a missing key does.
        __paymentInfo = bundle.get("paymentInfo") as PaymentInfo? ?: throw IllegalArgumentException("Argument \"paymentInfo\" is marked as non-null but was passed a null value.")
      } else {
        // Thrown when the required paymentInfo key is not in the bundle at all.
        throw IllegalArgumentException("Required argument \"paymentInfo\" is missing and does not have an android:defaultValue")
      }
      val __trip : TripEnded?
      if (bundle.containsKey("trip")) {
        // An absent key and a null value both give null.
        __trip = bundle.get("trip") as TripEnded?
      } else {
        __trip = null
      }
      val __rentalId : String?
      if (bundle.containsKey("rentalId")) {
        // An absent key and a null value both give null.
        __rentalId = bundle.getString("rentalId")
      } else {
        __rentalId = null
      }
      return PaymentCheckoutFragmentArgs(__paymentInfo, __trip, __rentalId)
    }
  }
}
