/*
 * Turns an empty collection into null so callers can chain with ?. calls.
 */
package io.quabevan.zoovble.util.extension

fun <C : Collection<*>> C.notEmpty(): C? =
    if (isEmpty()) null else this
