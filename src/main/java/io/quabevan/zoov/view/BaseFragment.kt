/*
 * Gives screens the activity's shared MainViewModel, an app bar with up navigation and toast
 * messages. showMessage is shared with the bottom sheet base.
 */
package io.quabevan.zoov.view

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import io.quabevan.zoov.databinding.IncludeToolbarBinding
import io.quabevan.zoov.viewmodel.MainViewModel

/** Base of MainActivity's screens: the activity's MainViewModel, the app bar and messages. */
abstract class BaseFragment<L : BaseFragment.BaseFragmentListener> : Fragment() {
    /** What a screen may ask of its host. */
    interface BaseFragmentListener

    /**
     * Resolved from the activity's store, so it is the same instance that MainActivity holds.
     */
    protected val mainViewModel: MainViewModel by activityViewModels()

    /** Shows `title` and goes up on the navigation (back) tap. */
    fun setupAppbar(toolbar: IncludeToolbarBinding, @StringRes title: Int) {
        toolbar.toolbar.setTitle(title)
        toolbar.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
    }

    fun showErrorMessage(message: String) = showMessage(this, message)
}

/** A short message over the screen; no message without a context. */
internal fun showMessage(fragment: Fragment, message: String) {
    // With no context, for example once detached, no toast is shown. Every message uses
    // LENGTH_LONG.
    fragment.context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
}
