/*
 * Holds a Fragment type and its nested enum, whose only value is REGISTRATION.
 */
package io.quabevan.login.ui.code

import androidx.fragment.app.Fragment

/**
 * Confirmation code screen; its content is not part of this code (see the README).
 */
class AuthCodeFragment : Fragment() {
    enum class CodeVerificationSource {
        REGISTRATION
    }
}
