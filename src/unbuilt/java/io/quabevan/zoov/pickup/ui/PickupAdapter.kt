/*
 * Binds a fixed list of pickups into bike cards for a RecyclerView. The adapter holds the list
 * plus a shared cursor, distance and click callback, and passes all of them to each holder's bind.
 * bind fills the name and battery by product type, the address from Geocoder, and the
 * call-to-action label and click. It shows the distance only on the card whose adapter position
 * equals the cursor.
 */
package io.quabevan.zoov.pickup.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.quabevan.zoov.map.databinding.LayoutBikeCardBinding
import io.quabevan.zoov.map.utils.UnitSplittedUtils
import io.quabevan.zoov.network.model.recovery.Pickup
import io.quabevan.zoov.pickup.R
import io.quabevan.zoov.places.utils.Geocoder

class PickupAdapter(private val pickups: List<Pickup>, private val returnToStation : Boolean = false) : RecyclerView.Adapter<PickupAdapter.PickupViewHolder>() {

    /**
     * Each holder compares cursor with its own adapter position in bind. The adapter does not
     * rebind on its own, so changing cursor or distance only shows on the next bind of the
     * affected cards.
     */
    var cursor = 0
    var distance: Double? = null

    var onPickupClickListener: ((Pickup) -> Unit)? = null

    override fun getItemCount(): Int {
        return pickups.size
    }

    override fun onBindViewHolder(holder: PickupViewHolder, position: Int) {
        holder.bind(pickups[position], onPickupClickListener, cursor, distance, returnToStation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickupViewHolder = PickupViewHolder(
        LayoutBikeCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    class PickupViewHolder(private val binding: LayoutBikeCardBinding) : RecyclerView.ViewHolder(binding.root) {

        private fun onCtaClicked(onPickupClick: ((Pickup) -> Unit)?, pickup: Pickup, view: View) {
            onPickupClick?.invoke(pickup)
        }

        fun bind(pickup: Pickup, onPickupClick: ((Pickup) -> Unit)?, cursor: Int, distance: Double?, returnToStation : Boolean = false) {
            val context = itemView.context
            when (pickup.productType) {
                Pickup.ProductType.STACK -> {
                    // Stack cards hide the battery views, and the BIKE branch sets them VISIBLE
                    // again, which recycled holders need.
                    binding.battery.visibility = View.GONE
                    binding.batteryIcon.visibility = View.GONE
                    binding.bikeName.text = context.getString(R.string.pickup_stack_label, pickup.label ?: "")
                }

                Pickup.ProductType.BIKE -> {
                    binding.bikeName.text = context.getString(R.string.pickup_bike_label, pickup.id)
                    binding.battery.visibility = View.VISIBLE
                    binding.batteryIcon.visibility = View.VISIBLE
                    // A missing charge shows "-- %", and a charge of 42 shows "42 %".
                    binding.battery.text = (pickup.info?.bikeStateOfCharge?.toString() ?: "--") + " %"
                    binding.batteryIcon.setImageResource(
                        when (pickup.info?.bikeStateOfCharge) {
                            // Each range spans ten and picks the icon for its nearest ten. For
                            // example, 42 falls in 35..44 and shows the 40 icon. Null and anything
                            // up to 4 show the empty icon, and 95 or more, including values above
                            // 100, fall to else and show the full one.
                            null -> {
                                R.drawable.ic_battery_0_24dp
                            }

                            in Int.MIN_VALUE..4 -> {
                                R.drawable.ic_battery_0_24dp
                            }

                            in 5..14 -> {
                                R.drawable.ic_battery_10_24dp
                            }

                            in 15..24 -> {
                                R.drawable.ic_battery_20_24dp
                            }

                            in 25..34 -> {
                                R.drawable.ic_battery_30_24dp
                            }

                            in 35..44 -> {
                                R.drawable.ic_battery_40_24dp
                            }

                            in 45..54 -> {
                                R.drawable.ic_battery_50_24dp
                            }

                            in 55..64 -> {
                                R.drawable.ic_battery_60_24dp
                            }

                            in 65..74 -> {
                                R.drawable.ic_battery_70_24dp
                            }

                            in 75..84 -> {
                                R.drawable.ic_battery_80_24dp
                            }

                            in 85..94 -> {
                                R.drawable.ic_battery_90_24dp
                            }

                            else -> {
                                R.drawable.ic_battery_100_24dp
                            }
                        }
                    )
                }

                else -> {
                    // no info we don't show
                }
            }
            // Swapping is hidden and the CTA is reset to the select label on every bind, before
            // the returnToStation override below. This keeps a recycled card from carrying over
            // the other label.
            binding.swapping.visibility = View.GONE
            binding.bikeCardCTA.text = context.getString(R.string.pickup_select_btn)

            // The address falls back to empty text when the place has no postal address.
            binding.address.text = Geocoder.getPlace(context, pickup.location).postalAddress?.addressFull ?: ""

            // The click lambda captures this bind's pickup, so a recycled card reports the pickup
            // it currently shows.
            binding.bikeCardCTA.setOnClickListener { onCtaClicked(onPickupClick, pickup, it) }

            if (returnToStation) {
                binding.bikeCardCTA.text = binding.root.context.getString(R.string.return_station_destination_go_btn)
            }

            // Every card starts with the placeholder, and only the card at the cursor with a known
            // distance gets the real value. For example, with cursor 2 and distance 350.0, the
            // holder at adapter position 2 passes 350.0 to fillDistanceView, and all other cards
            // keep "--m".
            binding.distance.text = "--m"
            if (cursor == adapterPosition && distance != null) {
                val d = distance
                val distanceView = binding.distance
                UnitSplittedUtils.fillDistanceView(d, distanceView)
            }
        }
    }
}
