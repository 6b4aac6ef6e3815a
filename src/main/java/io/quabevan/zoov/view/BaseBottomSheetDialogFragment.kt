/*
 * Gives bottom sheets the MainViewModel shared with their activity. Error and success messages
 * both appear as the same long toast.
 */
package io.quabevan.zoov.view

import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.quabevan.zoov.viewmodel.MainViewModel

/** Base of MainActivity's bottom sheets. */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {
    protected val mainViewModel: MainViewModel by activityViewModels()

    fun showErrorMessage(message: String) = showMessage(this, message)

    fun showSuccessMessage(message: String) = showMessage(this, message)
}
