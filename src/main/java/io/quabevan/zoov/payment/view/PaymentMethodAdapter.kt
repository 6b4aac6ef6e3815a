/*
 * Spinner adapter that lists saved payment methods under a fixed first row inviting the user to
 * add a new one. getCount and getItem shift positions by one, so position 0 maps to no item and
 * position n maps to list entry n-1. getView renders either the header row or a card or wallet
 * row, and getDropDownView reuses it so the closed spinner and its dropdown look the same.
 */
package io.quabevan.zoov.payment.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import io.quabevan.zoov.network.model.user.PaymentMethod
import io.quabevan.zoov.network.model.user.PaymentMethod.CardProvider
import io.quabevan.zoov.payment.R

class PaymentMethodAdapter internal constructor(
    context: Context,
    @LayoutRes val layoutResId: Int,
    paymentMethods: MutableList<PaymentMethod>
) : ArrayAdapter<PaymentMethod>(context, layoutResId, paymentMethods) {

    private val inflater: LayoutInflater =
        LayoutInflater.from(context)

    // One extra row on top for the "add payment method" entry
    override fun getCount(): Int = super.getCount() + 1

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Rows are recycled; the image is hidden up front so rows without a brand logo don't keep
        // one from a reused view.
        val view = convertView ?: inflater.inflate(layoutResId, parent, false)
        val textView: TextView = view.findViewById(R.id.drop_down_textView)
        val imageView: ImageView = view.findViewById(R.id.drop_down_imageView)
        imageView.visibility = View.GONE

        if (position == 0) {
            textView.text =
                context.getString(R.string.payment_modal_checkout_cta_add_pm).capitalize()
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_add_black_24dp,
                0,
                0,
                0
            )
            textView.setBackgroundResource(R.drawable.bg_spinner_dropdown_header)
            textView.compoundDrawablePadding = 10
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Icon tinting uses compoundDrawableTintList, which is available only from API 23.
                textView.compoundDrawableTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.neutral_dark_03))
            }
            textView.setTextColor(ContextCompat.getColor(context, R.color.neutral_dark_02))
            return view
        }

        val paymentMethod = this.getItem(position)
        // A payment method with an empty id is treated as the wallet and labeled by name instead
        // of masked digits.
        val isWallet = paymentMethod?.id?.isEmpty() == true
        textView.text = if (isWallet) {
            context.getString(R.string.subscription_detail_payment_method_wallet)
        } else {
            "**** **** **** ${paymentMethod?.last4}"
        }

        // Covers every CardProvider value plus null; 0 marks "no logo" and skips the image setup
        // below.
        val providerLogo = when (paymentMethod?.brand) {
            CardProvider.VISA -> {
                R.drawable.card_visa_small_color
            }
            CardProvider.MASTERCARD -> {
                R.drawable.card_mastercard_small_color
            }
            CardProvider.AMERICAN_EXPRESS -> {
                R.drawable.card_amex_small_color
            }
            null -> {
                0
            }
        }
        if (providerLogo != 0) {
            imageView.visibility = View.VISIBLE
            imageView.setImageResource(providerLogo)
            val background = ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.bg_credit_card_selected,
                null
            )
            background?.setTint(ContextCompat.getColor(context, R.color.neutral_light_04))
            imageView.background = background
        }
        // Clears the add icon that a recycled header view may still carry.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        return view
    }

    /**
     * Example: with two saved methods getCount is 3; position 0 returns null for the header,
     * position 1 returns list item 0 and position 2 returns item 1.
     */
    override fun getItem(position: Int): PaymentMethod? {
        return if (position == 0) {
            null
        } else {
            super.getItem(position - 1)
        }
    }
}
