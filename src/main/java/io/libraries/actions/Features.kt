/*
 * Maps each feature to the intent action that opens it, so a caller builds an implicit Intent from
 * intent instead of naming the target class.
 */
package io.libraries.actions

/**
 * The features another part of the app opens by intent; `intent` is the action the Activity of
 * the feature declares (with CATEGORY_DEFAULT) in the manifest.
 */
enum class Features(val intent: String) {
    /**
     * Every action has the form "io.quabevan.zoov.<feature>.open"; if no installed manifest
     * declares one, starting its Intent fails with ActivityNotFoundException.
     */
    CHECKOUT("io.quabevan.zoov.checkout.open"),
    DELIVERY_CHOICE("io.quabevan.zoov.delivery_choice.open"),
    HELP("io.quabevan.zoov.help.open"),
    HISTORY("io.quabevan.zoov.history.open"),
    HOME("io.quabevan.zoov.home.open"),
    LOGIN("io.quabevan.zoov.login.open"),
    MENU("io.quabevan.zoov.menu.open"),
    MY_SUBSCRIPTION("io.quabevan.zoov.my_subscription.open"),
    PAIRING("io.quabevan.zoov.pairing.open"),
    PAYMENT("io.quabevan.zoov.payment.open"),
    PICKUP("io.quabevan.zoov.pickup.open"),
    REFERRAL("io.quabevan.zoov.referral.open"),
    SPLASH("io.quabevan.zoov.splash.open"),
    STATE_OF_PLAY("io.quabevan.zoov.state_of_play.open"),
    SUBSCRIPTIONS("io.quabevan.zoov.subscriptions.open"),
    SWAPPING("io.quabevan.zoov.swapping.open"),
    USER("io.quabevan.zoov.user.open"),
}
