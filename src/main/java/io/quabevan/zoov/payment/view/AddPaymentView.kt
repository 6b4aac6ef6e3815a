/*
 * Card entry form that wraps an inflated layout with card number, expiry and CVC fields, a
 * "default" checkbox and a create button. Callers set it up with initView and initListeners. The
 * listeners swap field hints on focus, highlight the detected card brand logo and move focus
 * forward as fields fill in. getCard then reads the three fields into Stripe card creation params,
 * and the remove methods hide the optional controls.
 */
package io.quabevan.zoov.payment.view

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.stripe.android.R
import com.stripe.android.model.CardBrand
import com.stripe.android.model.PaymentMethodCreateParams
import io.quabevan.zoov.core.utils.extensions.showKeyboard
import io.quabevan.zoov.payment.databinding.LayoutCardViewAddPaymentBinding

class AddPaymentView : ConstraintLayout {
    /**
     * Inflated and attached to this view on first access rather than in the constructors, so the
     * layout appears the first time any method touches binding.
     */
    val binding by lazy {
        LayoutCardViewAddPaymentBinding
            .inflate(
                LayoutInflater.from(context),
                this,
                true
            )
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    fun isDefault() = binding.createPaymentMethodCheckBox.isChecked

    /**
     * Each call adds new text watchers on top of any earlier ones, so it is meant to run once per
     * view; onCreateClick may be null, which leaves the button with no action.
     */
    fun initListeners(onCreateClick: (() -> Unit)? = null) {
        binding.createPaymentMethodButton.setOnClickListener {
            onCreateClick?.invoke()
        }

        // Hints are shown only while a field has focus and are cleared when it loses focus.
        binding.paymentMethodCreateEtCardNumber.setOnFocusChangeListener { _, hasFocus ->
            binding.paymentMethodCreateEtCardNumber.hint =
                if (hasFocus) {
                    context.getString(R.string.card_number_hint)
                } else {
                    null
                }
        }
        binding.paymentMethodCreateEtExpiryDate.setOnFocusChangeListener { _, hasFocus ->
            binding.paymentMethodCreateEtExpiryDate.hint =
                if (hasFocus) {
                    context.getString(R.string.expiry_date_hint)
                } else {
                    null
                }
        }
        binding.paymentMethodCreateEtCvc.setOnFocusChangeListener { _, hasFocus ->
            binding.paymentMethodCreateEtCvc.hint = if (hasFocus) {
                // The CVC hint follows the brand detected from the current card number, so
                // focusing CVC after entering an Amex number shows the Amex helper text.
                if (binding.paymentMethodCreateEtCardNumber.cardBrand == CardBrand.AmericanExpress) {
                    context.getString(
                        R.string.cvc_multiline_helper_amex
                    )
                } else {
                    context.getString(
                        R.string.cvc_multiline_helper
                    )
                }
            } else {
                null
            }
        }
        binding.paymentMethodCreateEtCardNumber.showKeyboard()
        binding.paymentMethodCreateEtCardNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // All three brand logos are dimmed and deselected first, then only the one
                // matching the detected brand is restored; other or undetected brands leave all
                // three dimmed.
                binding.paymentMethodCreateImageViewVisa.apply {
                    isSelected = false
                    alpha = 0.25f
                }
                binding.paymentMethodCreateImageViewMasterCard.apply {
                    isSelected = false
                    alpha = 0.25f
                }
                binding.paymentMethodCreateImageViewAmex.apply {
                    isSelected = false
                    alpha = 0.25f
                }
                when (binding.paymentMethodCreateEtCardNumber.cardBrand) {
                    CardBrand.Visa -> binding.paymentMethodCreateImageViewVisa
                    CardBrand.MasterCard -> binding.paymentMethodCreateImageViewMasterCard
                    CardBrand.AmericanExpress -> binding.paymentMethodCreateImageViewAmex
                    else -> null
                }?.apply {
                    isSelected = true
                    alpha = 1f
                }
                // Spaces are stripped before counting, so "4242 4242 4242 4242" gives 16 and jumps
                // to the expiry field; a 15-digit Amex number never auto-advances.
                if (s.toString().replace(" ", "").length == 16) {
                    binding.paymentMethodCreateEtExpiryDate.requestFocus()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
        binding.paymentMethodCreateEtExpiryDate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Focus advances to CVC only once the expiry field reports a valid date.
                if (binding.paymentMethodCreateEtExpiryDate.isDateValid) {
                    binding.paymentMethodCreateEtCvc.requestFocus()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

    }

    fun initView() {
        binding.paymentMethodCreateEtCvc.hint = null
        binding.paymentMethodCreateEtCardNumber.hint = context.getString(R.string.card_number_hint)
        binding.paymentMethodCreateEtCardNumber.requestFocus()
        binding.paymentMethodCreateEtCardNumber.showKeyboard()
        // setAutofillHints exists from API 26, so older devices get no autofill hints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.paymentMethodCreateEtCardNumber.setAutofillHints(View.AUTOFILL_HINT_CREDIT_CARD_NUMBER)
            binding.paymentMethodCreateEtExpiryDate.setAutofillHints(View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DATE)
            binding.paymentMethodCreateEtCvc.setAutofillHints(View.AUTOFILL_HINT_CREDIT_CARD_SECURITY_CODE)
        }
    }

    fun removeDefault() {
        // GONE rather than INVISIBLE, so the hidden control takes no layout space.
        binding.createPaymentMethodCheckBox.visibility = View.GONE
    }

    fun removeCreatePaymentMethodButton() {
        binding.createPaymentMethodButton.visibility = View.GONE
    }

    /**
     * Returns null when the expiry field has no validated date. Otherwise the number is passed as
     * typed, spaces included, and a null CVC text gives a null CVC; neither the number nor the CVC
     * is checked here.
     */
    fun getCard(): PaymentMethodCreateParams.Card? {
        val cardNumber = binding.paymentMethodCreateEtCardNumber.text.toString()
        val expiryDate = binding.paymentMethodCreateEtExpiryDate.validatedDate
        if (expiryDate != null) {
            val (month, year) = expiryDate
            return PaymentMethodCreateParams.Card.Builder()
                .setNumber(cardNumber)
                .setCvc(binding.paymentMethodCreateEtCvc.text?.toString())
                .setExpiryMonth(month)
                .setExpiryYear(year)
                .build()
        }
        return null
    }
}
