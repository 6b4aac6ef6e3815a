/*
 * Exception for incomplete bike info; its message defaults to "BikeInfo not complete".
 */
package io.quabevan.zoovble.service.bike

class BikeInfoNotCompleteException(override val message: String? = "BikeInfo not complete") : Exception()
