/*
 * fromBundle ignores the bundle and returns a new empty instance, so any extras passed to this
 * destination are dropped.
 */
package io.quabevan.login.ui.payment

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of authPaymentFragment in login_graph, which takes none (Safe Args style, written by
 * hand).
 */
class AuthPaymentFragmentArgs : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AuthPaymentFragmentArgs = AuthPaymentFragmentArgs()
    }
}
