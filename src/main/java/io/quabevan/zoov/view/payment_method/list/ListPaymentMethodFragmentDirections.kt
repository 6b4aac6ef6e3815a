/*
 * Builds the navigation actions that leave ListPaymentMethodFragment. Each private data class
 * pairs an action id with the Bundle it carries. The keys written here are the ones
 * WalletFragmentArgs and AddPaymentMethodFragmentArgs read back. The discount action carries no
 * arguments.
 */
package io.quabevan.zoov.view.payment_method.list

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import io.quabevan.zoov.R

/** The actions of ListPaymentMethodFragment (Safe Args, written by hand). */
public class ListPaymentMethodFragmentDirections private constructor() {
  /**
   * A data class, so equal flag values give equal directions.
   */
  private data class ActionWalletFragment(
    public val needDoubleReturn: Boolean = false,
    public val needRecovery: Boolean = false
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_walletFragment

    /**
     * Writes needDoubleReturn and needRecovery under the exact keys that
     * WalletFragmentArgs.fromBundle reads, so renaming one side alone drops the value to false.
     */
    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("needDoubleReturn", this.needDoubleReturn)
      result.putBoolean("needRecovery", this.needRecovery)
      return result
    }
  }

  /**
   * Carries only needDoubleReturn, under the key that AddPaymentMethodFragmentArgs.fromBundle
   * reads.
   */
  private data class ActionAddPaymentMethodFragment(
    public val needDoubleReturn: Boolean = false
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_addPaymentMethodFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("needDoubleReturn", this.needDoubleReturn)
      return result
    }
  }

  /**
   * The factories are the only public entry points, because the data classes and the outer
   * constructor are private.
   */
  public companion object {
    /**
     * With the defaults, both wallet flags arrive as false.
     */
    public fun actionWalletFragment(needDoubleReturn: Boolean = false, needRecovery: Boolean = false): NavDirections = ActionWalletFragment(needDoubleReturn, needRecovery)
    public fun actionAddPaymentMethodFragment(needDoubleReturn: Boolean = false): NavDirections = ActionAddPaymentMethodFragment(needDoubleReturn)
    /**
     * ActionOnlyNavDirections carries the action id with an empty argument Bundle.
     */
    public fun actionAddDiscountFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_addDiscountFragment)
  }
}
