package io.quabevan.zoovble.model

/**
 * Error reported by the bike, or by the library about a bike answer.
 */
class BikeError(message: String, val code: BikeErrorCode) : Exception(message)
