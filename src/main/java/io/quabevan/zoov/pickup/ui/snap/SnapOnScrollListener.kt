/*
 * Turns RecyclerView scroll callbacks into snap-position change notifications. Depending on
 * behavior, it checks on every scroll event or only when scrolling settles to idle. Each check
 * asks the SnapHelper for the snapped adapter position and calls the listener only when that
 * position differs from the last one reported.
 */
package io.quabevan.zoov.pickup.ui.snap

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    var behavior: Behavior = Behavior.NOTIFY_ON_SCROLL,
    var onSnapPositionChangeListener: OnSnapPositionChangeListener? = null
) : RecyclerView.OnScrollListener() {

    enum class Behavior {
        NOTIFY_ON_SCROLL,
        NOTIFY_ON_SCROLL_STATE_IDLE
    }

    /**
     * Starts as NO_POSITION, so the first dispatch reports any snapped position other than
     * NO_POSITION. It is updated only when a change is detected, even if no listener is set.
     */
    private var lastSnapPosition = RecyclerView.NO_POSITION

    fun dispatchSnapPosition(recyclerView: RecyclerView) {
        val snapPosition = snapHelper.getSnapPosition(recyclerView)
        val snapPositionChange = lastSnapPosition != snapPosition

        if (snapPositionChange) {
            onSnapPositionChangeListener?.onSnapPositionChange(snapPosition)
            lastSnapPosition = snapPosition
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL) {
            dispatchSnapPosition(recyclerView)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            dispatchSnapPosition(recyclerView)
        }
    }
}
