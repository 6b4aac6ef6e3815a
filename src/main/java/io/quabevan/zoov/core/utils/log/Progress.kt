package io.quabevan.zoov.core.utils.log

/**
 * Position in a flow of screens: currentScreen counts from 1 up to length.
 */
data class Progress(
    val length: Int,
    val currentScreen: Int
)
