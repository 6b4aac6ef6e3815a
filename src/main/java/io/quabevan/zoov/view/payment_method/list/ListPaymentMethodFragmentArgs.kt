/*
 * Reads ListPaymentMethodFragment's five flags from a navigation Bundle. Each flag is read
 * independently, and any missing key falls back to false. For example, a Bundle holding only
 * canSelect=true gives (false, false, false, true, false).
 */
package io.quabevan.zoov.view.payment_method.list

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of ListPaymentMethodFragment (Safe Args, written by hand). */
public data class ListPaymentMethodFragmentArgs(
  public val needDoubleReturn: Boolean = false,
  public val needRecovery: Boolean = false,
  public val autoDismissOnDefaultPaymentMethod: Boolean = false,
  public val canSelect: Boolean = false,
  public val fromCheckout: Boolean = false
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ListPaymentMethodFragmentArgs {
      // Sets the app's class loader on the Bundle before any of the reads below.
      bundle.setClassLoader(ListPaymentMethodFragmentArgs::class.java.classLoader)
      // Each flag follows the same pattern: read the key when it is present, otherwise use false,
      // matching the constructor defaults.
      val __needDoubleReturn : Boolean
      if (bundle.containsKey("needDoubleReturn")) {
        __needDoubleReturn = bundle.getBoolean("needDoubleReturn")
      } else {
        __needDoubleReturn = false
      }
      // needRecovery is also forwarded to the wallet screen by actionWalletFragment.
      val __needRecovery : Boolean
      if (bundle.containsKey("needRecovery")) {
        __needRecovery = bundle.getBoolean("needRecovery")
      } else {
        __needRecovery = false
      }
      // The key is spelled exactly like the property, as are the others; a sender using any other
      // spelling leaves this flag false.
      val __autoDismissOnDefaultPaymentMethod : Boolean
      if (bundle.containsKey("autoDismissOnDefaultPaymentMethod")) {
        __autoDismissOnDefaultPaymentMethod = bundle.getBoolean("autoDismissOnDefaultPaymentMethod")
      } else {
        __autoDismissOnDefaultPaymentMethod = false
      }
      // canSelect is read with the same key-or-false rule as the flags above.
      val __canSelect : Boolean
      if (bundle.containsKey("canSelect")) {
        __canSelect = bundle.getBoolean("canSelect")
      } else {
        __canSelect = false
      }
      // fromCheckout is read with the same key-or-false rule as the flags above.
      val __fromCheckout : Boolean
      if (bundle.containsKey("fromCheckout")) {
        __fromCheckout = bundle.getBoolean("fromCheckout")
      } else {
        __fromCheckout = false
      }
      // The argument order must follow the constructor's parameter order, because every value here
      // has the same Boolean type and a swap would still compile.
      return ListPaymentMethodFragmentArgs(__needDoubleReturn, __needRecovery, __autoDismissOnDefaultPaymentMethod, __canSelect, __fromCheckout)
    }
  }
}
