/*
 * Builds the navigation actions that leave the personal details screen, each carrying the entered
 * details as arguments. The three factories differ only in the action id they give the one private
 * PersonalDetailsAction, and only the confirmation code action also fills codeVerificationSource
 * and verificationId. getArguments turns these fields into the Bundle the destination reads, and
 * the private constructor leaves the companion as the only entry point.
 */
package io.quabevan.login.ui.register

import android.os.Bundle
import androidx.navigation.NavDirections
import io.quabevan.login.R
import io.quabevan.login.ui.code.AuthCodeFragment
import io.quabevan.zoov.network.model.user.Sex
import java.util.Date

/**
 * Actions of authPersonalDetailsFragment in login_graph (Safe Args style, written by hand).
 */
class AuthPersonalDetailsFragmentDirections private constructor() {
    /**
     * The personal details handed on; the code screen also gets codeVerificationSource and
     * verificationId.
     */
    private data class PersonalDetailsAction(
        private val actionId: Int,
        val phoneNumber: String?,
        val email: String?,
        val sex: Sex,
        val firstName: String?,
        val lastName: String?,
        val birthDate: Date?,
        val codeVerificationSource: AuthCodeFragment.CodeVerificationSource? = null,
        val verificationId: Long? = null
    ) : NavDirections {
        override fun getActionId(): Int = actionId

        /**
         * A new Bundle on each call. The string keys are written even when their value is null, so
         * the destination finds the key holding null rather than no key.
         */
        override fun getArguments(): Bundle = Bundle().apply {
            // Written only when set, so the address and second identifier actions leave this key
            // and verificationId out entirely.
            codeVerificationSource?.let { putSerializable("codeVerificationSource", it) }
            putString("phoneNumber", phoneNumber)
            // A Bundle has no null Long, so an unset id is left out rather than stored as 0.
            verificationId?.let { putLong("verificationId", it) }
            putString("email", email)
            putSerializable("sex", sex)
            putString("firstName", firstName)
            putString("lastName", lastName)
            putSerializable("birthDate", birthDate)
        }
    }

    companion object {
        fun actionAuthAddressFragment(
            phoneNumber: String?,
            email: String?,
            sex: Sex,
            firstName: String?,
            lastName: String?,
            birthDate: Date?
        ): NavDirections = PersonalDetailsAction(
            R.id.action_authAddressFragment, phoneNumber, email, sex, firstName, lastName, birthDate
        )

        fun actionAuthSecondIdentifierFragment(
            phoneNumber: String?,
            email: String?,
            sex: Sex,
            firstName: String?,
            lastName: String?,
            birthDate: Date?
        ): NavDirections = PersonalDetailsAction(
            R.id.action_authSecondIdentifierFragment, phoneNumber, email, sex, firstName, lastName,
            birthDate
        )

        fun actionAuthConfirmationCodeFragment(
            codeVerificationSource: AuthCodeFragment.CodeVerificationSource,
            phoneNumber: String?,
            verificationId: Long,
            email: String?,
            sex: Sex,
            firstName: String?,
            lastName: String?,
            birthDate: Date?
        ): NavDirections = PersonalDetailsAction(
            R.id.action_authConfirmationCodeFragment, phoneNumber, email, sex, firstName, lastName,
            birthDate, codeVerificationSource, verificationId
        )
    }
}
