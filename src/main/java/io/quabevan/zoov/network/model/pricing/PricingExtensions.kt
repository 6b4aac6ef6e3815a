/*
 * Derives status, cost, kind and required-document flags from a Pricing and its plan and metadata.
 */
package io.quabevan.zoov.network.model.pricing

val Pricing.isActive: Boolean
    get() = status == Pricing.Status.ACTIVE || status == Pricing.Status.CANCELED

val Pricing.isFree: Boolean
    get() = plan?.tiers?.takeIf { it.isNotEmpty() }?.all { it.price.amount == 0 } ?: true

val Pricing.isSharingSubscription: Boolean
    get() = when (this.type) {
        Pricing.Kind.USER_SUBSCRIPTION,
        Pricing.Kind.ROLE_SUBSCRIPTION,
        Pricing.Kind.PASS,
        Pricing.Kind.PRICED_DISCOUNT -> true

        else -> false
    }

val List<Pricing>.anyMidTermSubscription: Boolean
    get() = any { it.isActive && it.metadata?.isMidTermSubscription == true }

val Pricing.requiredProofs: List<String>
    get() = metadata?.documents?.split(",")
        ?.filter { it.isNotBlank() && it != "None" }
        ?: emptyList()
