/*
 * Builds the action to the payment methods list with five boolean arguments. The data class is
 * private, so callers only get it through the factory.
 */
package io.quabevan.zoov.view._modal.payment_checkout

import android.os.Bundle
import androidx.navigation.NavDirections
import io.quabevan.zoov.R

/** The actions of PaymentCheckoutFragment (Safe Args, written by hand). */
public class PaymentCheckoutFragmentDirections private constructor() {
  /**
   * Every flag defaults to false.
   */
  private data class ActionListPaymentMethodFragment(
    public val needDoubleReturn: Boolean = false,
    public val needRecovery: Boolean = false,
    public val autoDismissOnDefaultPaymentMethod: Boolean = false,
    public val canSelect: Boolean = false,
    public val fromCheckout: Boolean = false
  ) : NavDirections {
    /**
     * The id of the navigation action that this direction triggers.
     */
    public override fun getActionId(): Int = R.id.action_listPaymentMethodFragment

    /**
     * Writes all five flags, even the false ones, so the destination always finds every key.
     */
    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("needDoubleReturn", this.needDoubleReturn)
      result.putBoolean("needRecovery", this.needRecovery)
      result.putBoolean("autoDismissOnDefaultPaymentMethod", this.autoDismissOnDefaultPaymentMethod)
      result.putBoolean("canSelect", this.canSelect)
      result.putBoolean("fromCheckout", this.fromCheckout)
      return result
    }
  }

  public companion object {
    /**
     * Example: actionListPaymentMethodFragment(canSelect = true) gives a bundle with canSelect
     * true and the four other flags false.
     */
    public fun actionListPaymentMethodFragment(needDoubleReturn: Boolean = false, needRecovery: Boolean = false, autoDismissOnDefaultPaymentMethod: Boolean = false, canSelect: Boolean = false, fromCheckout: Boolean = false): NavDirections = ActionListPaymentMethodFragment(needDoubleReturn, needRecovery, autoDismissOnDefaultPaymentMethod, canSelect, fromCheckout)
  }
}
