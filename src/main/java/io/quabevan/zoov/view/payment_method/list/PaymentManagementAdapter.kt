/*
 * Renders a fixed list of PaymentManagementItemType rows in a RecyclerView. Each row's layout
 * resource id doubles as its view type, so onCreateViewHolder inflates the viewType directly.
 * Clicks go to one optional listener: header icons and add buttons report their Section, and card
 * rows report the item and the clicked view. Discount rows share the card layout but take no
 * clicks. The list is a constructor value with no update method, so new content needs a new
 * adapter.
 */
package io.quabevan.zoov.view.payment_method.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.quabevan.zoov.R
import io.quabevan.zoov.network.model.user.PaymentMethod

/** The payment methods list: a section of cards and one of discounts, each under its header. */
class PaymentManagementAdapter(
    private val context: Context,
    private val items: List<PaymentManagementItemType>
) : RecyclerView.Adapter<PaymentManagementAdapter.Holder>() {

    /**
     * Tells the listener which section an add request belongs to.
     */
    enum class Section { CARD, DISCOUNTS }

    /**
     * Only one listener is kept; setListener replaces any previous one.
     */
    interface PaymentMethodsAdapterListener {
        fun onAddClicked(section: Section)
        fun onPaymentMethodClicked(paymentMethod: PaymentManagementItemType.ItemPaymentMethod, view: View)
    }

    /**
     * Every layout used here must contain item_payment_textView_title, because it is looked up as
     * non-null.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_payment_textView_title)
        /**
         * Nullable because findViewById returns null in layouts that lack this view.
         */
        val subtitle: TextView? = view.findViewById(R.id.item_payment_textView_subtitle)
        val icon: ImageView? = view.findViewById(R.id.item_payment_imageView_icon)
    }

    /**
     * Clicks that arrive before setListener is called are ignored through the safe call.
     */
    private var listener: PaymentMethodsAdapterListener? = null

    fun setListener(listener: PaymentMethodsAdapterListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    /**
     * Card and discount rows map to the same layout, so they share recycled holders.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is PaymentManagementItemType.HeaderWithAdd -> R.layout.item_payment_header
        is PaymentManagementItemType.ItemPaymentMethod -> R.layout.item_payment_method
        is PaymentManagementItemType.ButtonAdd -> R.layout.item_payment_button_add
        is PaymentManagementItemType.ItemDiscount -> R.layout.item_payment_method
    }

    /**
     * viewType is a layout resource id, as returned by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Holders are recycled, so the previous row's click is cleared first; discount rows rely
        // on this to stay unclickable. Header icon listeners cannot leak, because only header rows
        // use the header layout.
        holder.itemView.setOnClickListener(null)
        when (val item = items[position]) {
            is PaymentManagementItemType.HeaderWithAdd -> {
                holder.title.setText(item.title)
                holder.icon?.setImageResource(item.icon)
                // The header's icon, not the whole row, is what triggers the add request.
                holder.icon?.setOnClickListener { listener?.onAddClicked(item.section) }
            }
            is PaymentManagementItemType.ItemPaymentMethod -> {
                // Only the last four digits are shown. For example, last4 "4242" gives "**** ****
                // **** 4242".
                holder.title.text = "**** **** **** ${item.paymentMethod.last4}"
                // Set to null for non-default cards, so a recycled holder never keeps another
                // card's "default" text.
                holder.subtitle?.text = if (item.isDefault) context.getString(R.string.payment_manage_methods_default) else null
                holder.icon?.setImageResource(
                    when (item.paymentMethod.brand) {
                        // Resource 0 clears the image, so a card without a brand shows no icon.
                        null -> 0
                        PaymentMethod.CardProvider.VISA -> R.drawable.card_visa_small_color
                        PaymentMethod.CardProvider.MASTERCARD -> R.drawable.card_mastercard_small_color
                        PaymentMethod.CardProvider.AMERICAN_EXPRESS -> R.drawable.card_amex_small_color
                    }
                )
                // it is the clicked row view, which is passed on with the item.
                holder.itemView.setOnClickListener { listener?.onPaymentMethodClicked(item, it) }
            }
            is PaymentManagementItemType.ButtonAdd -> {
                holder.title.setText(item.text)
                // The icon is placed on the start edge, which is the right side in right-to-left
                // layouts.
                holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
                // The whole button row reports the add request for its section.
                holder.itemView.setOnClickListener { listener?.onAddClicked(item.section) }
            }
            is PaymentManagementItemType.ItemDiscount -> {
                // Only the pricing's name is shown.
                holder.title.text = item.discount.name
                // Clearing the subtitle and the icon removes whatever a recycled card holder was
                // showing.
                holder.subtitle?.text = null
                holder.icon?.setImageResource(0)
            }
        }
    }
}
