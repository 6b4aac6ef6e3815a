/*
 * Gives full-screen dialog screens an app bar whose title is a string resource and whose
 * navigation tap goes up.
 */
package io.quabevan.zoov.view

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import io.quabevan.zoov.databinding.IncludeToolbarBinding

/** Base of the screens of MainActivity that are dialog fragments shown as full screens. */
abstract class BaseDialogFragment : DialogFragment() {
    fun setupAppbar(toolbar: IncludeToolbarBinding, @StringRes title: Int) {
        toolbar.toolbar.setTitle(title)
        // Going up leaves this dialog's destination on the navigation graph.
        toolbar.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
    }
}
