/*
 * Sets up the shared app bar layout of a login flow screen: progress bar, optional menu and back
 * handling.
 */
package io.quabevan.login.ui.utils

import androidx.fragment.app.Fragment
import io.quabevan.login.databinding.LayoutAppbarProgressBinding
import io.quabevan.zoov.core.utils.log.Progress

/**
 * Shows the flow progress in the app bar, inflates the menuItems menu resource unless it is 0, and
 * sends the navigation (back) tap to root's activity.
 */
fun Fragment.setupAppbarProgress(
    binding: LayoutAppbarProgressBinding,
    menuItems: Int,
    progress: Progress,
    root: Fragment = this
) {
    binding.progressBar.max = progress.length
    // E.g. Progress(4, 2) fills two of the four steps.
    binding.progressBar.progress = progress.currentScreen
    // Cleared first so that calling this again replaces the menu rather than adding to it.
    binding.toolbar.menu.clear()
    if (menuItems != 0) {
        binding.toolbar.inflateMenu(menuItems)
    }
    binding.toolbar.setNavigationOnClickListener { root.requireActivity().onBackPressed() }
}
