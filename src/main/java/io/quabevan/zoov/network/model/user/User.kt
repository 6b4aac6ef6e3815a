/*
 * Derives convenience values from a User and its Customer: whether the customer can pay, favorite
 * places mapped from their payloads, opt-in flags looked up in the optIn list, and whether any
 * discount is a sharing subscription.
 */
package io.quabevan.zoov.network.model.user

import io.quabevan.zoov.core.utils.log.isLeasingVariant
import io.quabevan.zoov.network.model.place.FavoritePlace
import io.quabevan.zoov.network.model.place.toFavoritePlace
import io.quabevan.zoov.network.model.pricing.isSharingSubscription
import io.quabevan.zoov.network.model.user.OptInType.OPT_IN_TYPE_GEOLOCATION_LEASING
import io.quabevan.zoov.network.model.user.OptInType.OPT_IN_TYPE_GEOLOCATION_SHARING
import io.quabevan.zoov.network.model.user.OptInType.OPT_IN_TYPE_INVOICE_SUBSCRIPTION_LEASING
import io.quabevan.zoov.network.model.user.OptInType.OPT_IN_TYPE_INVOICE_SUBSCRIPTION_SHARING
import io.quabevan.zoov.network.model.user.OptInType.OPT_IN_TYPE_NEWSLETTER

val User.Customer.canPay: Boolean
    get() {
        // A null wallet counts as 0, so a customer with no default payment method and a wallet of
        // 0 or null cannot pay.
        return this.defaultPaymentMethod != null || (this.wallet ?: 0) > 0
    }

val User.favoritePlaces: List<FavoritePlace>?
    get() = this.favoritePlacePayloads?.map { it.toFavoritePlace() }

val User.geolocationOptIn: Boolean?
    get() = optIn?.firstOrNull {
        // The opt-in type depends on isLeasingVariant(); the result is null when optIn is null or
        // has no entry of that type, otherwise it is the first match's validated flag.
        it.type == if (isLeasingVariant()) OPT_IN_TYPE_GEOLOCATION_LEASING else OPT_IN_TYPE_GEOLOCATION_SHARING
    }?.validated

val User.invoiceOptIn: Boolean?
    get() = optIn?.firstOrNull {
        it.type == if (isLeasingVariant()) OPT_IN_TYPE_INVOICE_SUBSCRIPTION_LEASING else OPT_IN_TYPE_INVOICE_SUBSCRIPTION_SHARING
    }?.validated

val User.newsletterOptIn: Boolean?
    get() = optIn?.firstOrNull {
        it.type == OPT_IN_TYPE_NEWSLETTER
    }?.validated

/**
 * A null discount list gives false.
 */
val User.isSubscribedToSharing: Boolean
    get() = discount?.any { it.isSharingSubscription } ?: false
