package io.quabevan.zoovble.util.extension

/** Shifts the byte as a signed Int, e.g. 0x12.toByte() shl 8 gives 0x1200. */
infix fun Byte.shl(bitCount: Int): Int = toInt() shl bitCount

/** Shifts the byte as a signed Int, so a negative byte keeps its sign bits. */
infix fun Byte.shr(bitCount: Int): Int = toInt() shr bitCount
