/*
 * A functional interface, so a lambda can be passed as the listener.
 */
package io.quabevan.zoov.pickup.ui.snap

/** Told the adapter position of the item a snap helper settles on. */
fun interface OnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
}
