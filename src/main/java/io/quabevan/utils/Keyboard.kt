/*
 * Forwards to the core keyboard extensions under the same names, and offers the hide call as a
 * plain function that takes the view.
 */
package io.quabevan.utils

import android.view.View
import io.quabevan.zoov.core.utils.extensions.hideKeyBoard as hideCoreKeyBoard
import io.quabevan.zoov.core.utils.extensions.showKeyboard as showCoreKeyboard

fun View.showKeyboard() = showCoreKeyboard()

fun View.hideKeyBoard() = hideCoreKeyBoard()

// Same JVM signature as the extension above, hence its own JVM name.
@JvmName("hideKeyBoardOf")
fun hideKeyBoard(view: View) = view.hideCoreKeyBoard()
