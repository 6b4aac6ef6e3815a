/*
 * Opens a bottom sheet dialog fully expanded. Other dialogs are left unchanged.
 */
package io.quabevan.zoov.view._modal.payment_checkout

import android.app.Dialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Opens a bottom sheet dialog fully expanded, without its half-open step. */
fun Dialog.setExpanded() {
    (this as? BottomSheetDialog)?.behavior?.apply {
        // Dragging down then hides the sheet without stopping half open.
        skipCollapsed = true
        state = BottomSheetBehavior.STATE_EXPANDED
    }
}
