/*
 * Provides small helpers for navigation, lists, view bindings and bundle logging.
 */
package io.quabevan.zoov.utils.extension

import android.content.Context
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.viewbinding.ViewBinding

/**
 * Navigates only when the current destination has the action, so a second tap while the first
 * navigation runs does nothing instead of throwing.
 */
fun NavController.navigateSafe(directions: NavDirections) {
    // A null current destination, such as before a graph is set, also skips the navigation.
    if (currentDestination?.getAction(directions.actionId) != null) navigate(directions)
}

/** Null for an empty list. */
fun <T> List<T>.notEmpty(): List<T>? = ifEmpty { null }

/**
 * Returns the context of the binding's root view.
 */
val ViewBinding.context: Context
    get() = root.context

/** "key=value" of each extra, for the logs. */
fun Bundle?.toLogs(): String =
    this?.keySet()?.joinToString(prefix = "{", postfix = "}") { "$it=${@Suppress("DEPRECATION") get(it)}" } ?: "null"
