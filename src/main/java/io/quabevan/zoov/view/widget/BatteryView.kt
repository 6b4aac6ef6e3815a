/*
 * Draws a battery gauge as a single rectangle in the primary colour. setBattery stores the
 * percentage and invalidates the view, and onDraw fills that share of the width from the left over
 * the full height.
 */
package io.quabevan.zoov.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import io.quabevan.zoov.R

/** A battery gauge: filled in proportion to the charge. */
class BatteryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * The Paint is created once with the primary colour, so no drawing allocates.
     */
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.primary) }
    /**
     * Starts at 0, so the gauge is empty until setBattery is called.
     */
    private var percent = 0

    /**
     * The value is not clamped: a negative percent draws nothing, and one above 100 reaches past
     * the right edge, where the canvas clip cuts it off.
     */
    fun setBattery(percent: Int) {
        this.percent = percent
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // width * percent is computed in Int before the float division. For example, width 200 and
        // percent 45 give 9000 / 100f = 90 px.
        canvas.drawRect(0f, 0f, width * percent / 100f, height.toFloat(), paint)
    }
}
