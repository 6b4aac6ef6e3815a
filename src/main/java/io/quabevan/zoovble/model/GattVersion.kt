/*
 * Records which GATT layout a bike uses, with UNKNOWN kept as a separate value beside V1 and V2.
 */
package io.quabevan.zoovble.model

/**
 * Layout of the bike's GATT server: V1 has one write/notify characteristic, V2 two separate ones.
 */
enum class GattVersion {
    UNKNOWN,
    V1,
    V2,
}
