/*
 * Three constants with no SerializedName, so any mapping by name uses these exact names.
 */
package io.quabevan.zoov.network.model.user

enum class Sex {
    MALE,
    FEMALE,
    UNDEFINED
}
