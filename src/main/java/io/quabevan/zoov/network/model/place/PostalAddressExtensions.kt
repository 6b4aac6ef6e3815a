/*
 * An address counts as valid when any of its three lines has non-blank text.
 */
package io.quabevan.zoov.network.model.place

val PostalAddress.isValid: Boolean
    get() = !addressFull.isNullOrBlank() || !addressPrimary.isNullOrBlank() || !addressSecondary.isNullOrBlank()
