/*
 * Exposes WalletFragment's only action, a global jump to the splash loading screen with no
 * arguments.
 */
package io.quabevan.zoov.view.payment_method.wallet

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import io.quabevan.zoov.R

/** The actions of WalletFragment (Safe Args, written by hand). */
public class WalletFragmentDirections private constructor() {

  public companion object {
    /**
     * ActionOnlyNavDirections sends an empty argument Bundle.
     */
    public fun actionGlobalSplashLoadingFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_splashLoadingFragment)
  }
}
