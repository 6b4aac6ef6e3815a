/*
 * Returns a new array: this array plus at most the first size bytes of elements.
 */
package io.quabevan.zoovble.util.extension

fun ByteArray.plus(elements: ByteArray, size: Int): ByteArray {
    val sizeToAdd = elements.size.coerceAtMost(size)
    val result = copyOf(this.size + sizeToAdd)
    System.arraycopy(elements, 0, result, this.size, sizeToAdd)
    return result
}
