/*
 * Reads AddPaymentMethodFragment's single argument from a navigation Bundle, defaulting to false
 * when the key is absent.
 */
package io.quabevan.zoov.view.payment_method.add_payment_method

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of AddPaymentMethodFragment (Safe Args, written by hand). */
public data class AddPaymentMethodFragmentArgs(
  public val needDoubleReturn: Boolean = false
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): AddPaymentMethodFragmentArgs {
      // Sets the app's class loader on the Bundle before reading it, the same pattern every args
      // class here uses.
      bundle.setClassLoader(AddPaymentMethodFragmentArgs::class.java.classLoader)
      val __needDoubleReturn : Boolean
      // The key must match the one that ListPaymentMethodFragmentDirections writes for this
      // destination; a mismatched key silently yields false.
      if (bundle.containsKey("needDoubleReturn")) {
        __needDoubleReturn = bundle.getBoolean("needDoubleReturn")
      } else {
        __needDoubleReturn = false
      }
      return AddPaymentMethodFragmentArgs(__needDoubleReturn)
    }
  }
}
