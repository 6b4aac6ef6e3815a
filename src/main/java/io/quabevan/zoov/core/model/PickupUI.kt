package io.quabevan.zoov.core.model

import io.quabevan.zoov.network.model.recovery.Pickup

/** A map entity as the map screens show it. */
open class PickupUI(val pickup: Pickup)

/** A station, with the count of vehicles that can be taken from it. */
class StationUI(pickup: Pickup, val numVehiclesAvailable: Int?) : PickupUI(pickup)
