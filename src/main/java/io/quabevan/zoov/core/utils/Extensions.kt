/*
 * Small Android helpers: dp to pixels (16 at density 2.0 gives 32f), observing only non-null
 * LiveData values, LiveData mapping, and a typed search in a list.
 */
package io.quabevan.zoov.core.utils

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

/** Density-independent pixels to pixels. */
fun Context.dp(value: Int): Float = value * resources.displayMetrics.density

/** Observes only the non-null values. */
fun <T : Any> LiveData<out T?>.observeNotNull(owner: LifecycleOwner, observer: (T) -> Unit) =
    observe(owner) { value -> value?.let(observer) }

/**
 * Transformations.map calls transform on the main thread, and only while the result has an active
 * observer.
 */
fun <T, R> LiveData<T>.map(transform: (T) -> R): LiveData<R> = Transformations.map(this) { transform(it) }

/** The first element that is an instance of `type`. */
fun <T> Iterable<*>.findInstanceOf(type: Class<T>): T? = firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
