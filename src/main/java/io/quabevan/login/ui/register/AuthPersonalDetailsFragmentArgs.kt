/*
 * Reads the personal details screen's two optional arguments from a Bundle. A missing key gives
 * null, and getString also returns null when the key holds a value of another type.
 */
package io.quabevan.login.ui.register

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of authPersonalDetailsFragment in login_graph (Safe Args style, written by hand).
 */
data class AuthPersonalDetailsFragmentArgs(
    val phoneNumber: String? = null,
    val email: String? = null
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AuthPersonalDetailsFragmentArgs {
            bundle.classLoader = AuthPersonalDetailsFragmentArgs::class.java.classLoader
            return AuthPersonalDetailsFragmentArgs(
                bundle.getString("phoneNumber"),
                bundle.getString("email")
            )
        }
    }
}
