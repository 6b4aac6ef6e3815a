/*
 * Builds a vertical layout with a spinner above a hidden error text. Adapter position 0 is the
 * "add payment method" row, so the method at list index i sits at position i + 1. Choosing
 * position 0 calls the add listener instead of selecting anything. methods keeps the current list
 * so that ids can be mapped back to positions.
 */
package io.quabevan.zoov.payment.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import io.quabevan.zoov.network.model.user.PaymentMethod
import io.quabevan.zoov.payment.R

/**
 * Picks one of the customer's payment methods; the adapter's first row ("add payment method")
 * calls the add listener instead of being selected. An error text shows under the spinner.
 */
class PaymentMethodSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Stays null until setOnAddPaymentMethodListener is called. Until then, tapping the add row
     * does nothing.
     */
    private var onAddPaymentMethod: (() -> Unit)? = null

    private val spinner = object : AppCompatSpinner(context) {
        // The dropdown selects a row through setSelection, also when the row is already selected.
        override fun setSelection(position: Int) {
            // Position 0 never becomes the selection. Only positions of real methods reach the
            // base spinner.
            if (position == 0) onAddPaymentMethod?.invoke()
            else super.setSelection(position)
        }
    }

    /**
     * Colored with the payment error color and hidden until setError receives a non-null text.
     */
    private val errorView = TextView(context).apply {
        setTextColor(ContextCompat.getColor(context, R.color.payment_error))
        visibility = View.GONE
    }

    /**
     * Must always match the adapter's list, minus the add row, for the index + 1 mapping to hold.
     */
    private var methods: List<PaymentMethod> = emptyList()

    init {
        orientation = VERTICAL
        addView(spinner, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Returns null while the selected item is not a PaymentMethod, for example the add row.
     */
    val selectedPaymentMethodId: String?
        get() = (spinner.selectedItem as? PaymentMethod)?.id

    fun setPaymentMethods(paymentMethods: List<PaymentMethod>) {
        methods = paymentMethods
        // The adapter gets its own mutable copy. Replacing the list also replaces the adapter.
        spinner.adapter = PaymentMethodAdapter(context, R.layout.item_spinner_payment_method, paymentMethods.toMutableList())
    }

    /** Selects the method with this id; none selected (the "add" row shown) when it isn't listed. */
    fun setSelectedPaymentMethodId(id: String?) {
        // Example: for methods [a, b] and id "b", the index is 1 and the spinner position is 2. An
        // unknown or null id gives -1, which leaves the selection as it was.
        val index = methods.indexOfFirst { it.id == id }
        if (index >= 0) spinner.setSelection(index + 1)
    }

    fun setOnAddPaymentMethodListener(listener: () -> Unit) {
        onAddPaymentMethod = listener
    }

    /**
     * A null error hides the text. Any other value, even an empty string, shows it.
     */
    fun setError(error: String?) {
        errorView.text = error
        errorView.visibility = if (error == null) View.GONE else View.VISIBLE
    }
}
