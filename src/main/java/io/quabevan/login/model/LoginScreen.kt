/*
 * Types the screens the flow can list. The screens are matched by class, so the single screens are
 * objects and only PersonalDetails carries data, namely its user fields.
 */
package io.quabevan.login.model

import io.quabevan.zoov.core.utils.firebase.PersonalDetailsConfig.UserField

/**
 * A screen of the login flow, as listed by the flow config.
 */
sealed class LoginScreen {
    class PersonalDetails(val userFields: List<UserField>) : LoginScreen()
    object Address : LoginScreen()
    object SecondaryIdentifier : LoginScreen()
    object Payment : LoginScreen()
}

/**
 * The screens of the login flow, in order.
 */
class LoginFlowConfig(val screens: List<LoginScreen>)
