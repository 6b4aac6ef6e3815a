/*
 * Describes the rows of the payment methods list as a sealed hierarchy. PaymentManagementAdapter
 * matches on it with exhaustive when expressions, so a new subclass fails to compile until
 * getItemViewType and onBindViewHolder handle it.
 */
package io.quabevan.zoov.view.payment_method.list

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.quabevan.zoov.network.model.pricing.Pricing
import io.quabevan.zoov.network.model.user.PaymentMethod
import io.quabevan.zoov.view.payment_method.list.PaymentManagementAdapter.Section

/** The rows of the payment methods list. */
sealed class PaymentManagementItemType {
    /**
     * section is reported to the listener when the header's icon is tapped.
     */
    class HeaderWithAdd(@StringRes val title: Int, @DrawableRes val icon: Int, val section: Section) :
        PaymentManagementItemType()

    /**
     * isDefault only controls the "default" subtitle; the card details come from paymentMethod.
     */
    class ItemPaymentMethod(val paymentMethod: PaymentMethod, val isDefault: Boolean) :
        PaymentManagementItemType()

    /** An icon of 0 shows the text alone. */
    class ButtonAdd(@DrawableRes val icon: Int, @StringRes val text: Int, val section: Section) :
        PaymentManagementItemType()

    /**
     * Shown by name only, in the card layout, and without a click action.
     */
    class ItemDiscount(val discount: Pricing) : PaymentManagementItemType()
}
