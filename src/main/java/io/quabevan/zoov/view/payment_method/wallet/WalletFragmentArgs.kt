/*
 * Reads WalletFragment's two flags from a navigation Bundle. Each missing key falls back to false,
 * so the flags that actionWalletFragment writes arrive unchanged.
 */
package io.quabevan.zoov.view.payment_method.wallet

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of WalletFragment (Safe Args, written by hand). */
public data class WalletFragmentArgs(
  public val needDoubleReturn: Boolean = false,
  public val needRecovery: Boolean = false
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): WalletFragmentArgs {
      // Sets the app's class loader on the Bundle before the reads, as in the other args classes.
      bundle.setClassLoader(WalletFragmentArgs::class.java.classLoader)
      val __needDoubleReturn : Boolean
      if (bundle.containsKey("needDoubleReturn")) {
        __needDoubleReturn = bundle.getBoolean("needDoubleReturn")
      } else {
        __needDoubleReturn = false
      }
      val __needRecovery : Boolean
      if (bundle.containsKey("needRecovery")) {
        __needRecovery = bundle.getBoolean("needRecovery")
      } else {
        __needRecovery = false
      }
      // Both values are Booleans, so the order must match the constructor's order:
      // needDoubleReturn first, then needRecovery.
      return WalletFragmentArgs(__needDoubleReturn, __needRecovery)
    }
  }
}
