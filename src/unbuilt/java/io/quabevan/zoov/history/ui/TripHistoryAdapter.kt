/*
 * Adapter for a paged list of ended trips. Each row's view holder writes the trip's date,
 * duration, CO2, distance, calories and, if allowed, its price into the summary views.
 * DIFF_CALLBACK lets the paging library tell moved rows from changed ones, and a tap on a row is
 * passed to onTripClickListener with that row's trip. The price flag is fixed when the adapter is
 * built and copied into each holder, so changing it needs a new adapter.
 */
package io.quabevan.zoov.history.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.quabevan.zoov.core.utils.StringUtils
import io.quabevan.zoov.history.R
import io.quabevan.zoov.history.databinding.LayoutAdapterTripHistoryItemBinding
import io.quabevan.zoov.map.utils.UnitSplittedUtils
import io.quabevan.zoov.network.model.pricing.prettyPrint
import io.quabevan.zoov.network.model.trip.TripEnded

class TripHistoryAdapter(val displayPrices: Boolean) : PagedListAdapter<TripEnded, TripHistoryAdapter.TripHistoryViewHolder>(
    DIFF_CALLBACK
) {
    /**
     * Set by the owner; while it is null, taps on rows do nothing.
     */
    var onTripClickListener: ((TripEnded) -> Unit)? = null

    private fun dispatchTripClick(trip: TripEnded?, view: View) {
        onTripClickListener?.invoke(trip!!)
    }

    override fun onBindViewHolder(holder: TripHistoryViewHolder, position: Int) {
        // With placeholders enabled, getItem returns null for a position whose page has not loaded
        // yet; bind accepts that null.
        val trip = getItem(position)
        // The listener is replaced on every bind, so a recycled holder reports the trip it shows
        // now, not the one captured on an earlier bind.
        holder.itemView.setOnClickListener { view: View ->
            dispatchTripClick(trip, view)
        }
        holder.bind(trip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripHistoryViewHolder {
        val binding = LayoutAdapterTripHistoryItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        // Each holder keeps the adapter's price flag from the moment it is created.
        return TripHistoryViewHolder(binding, displayPrices)
    }

    class TripHistoryViewHolder internal constructor(
        private val binding: LayoutAdapterTripHistoryItemBinding,
        val displayPrices: Boolean
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Each field is written only when the trip and that value are non-null. Otherwise the view
         * is left empty, so a recycled row does not show another trip's figures.
         */
        fun bind(trip: TripEnded?) {

            val context = binding.root.context
            with(binding.tripSummary) {
                // The date view is not in this list because it is always overwritten below, with
                // either the formatted string or null.
                listOf(tripSummaryBottomDurationValue, tripSummaryBottomDurationUnity, tripSummaryBottomCarbonValue,
                    tripSummaryBottomCarbonUnity, tripSummaryBottomDistanceValue, tripSummaryBottomDistanceUnity,
                    tripSummaryBottomCaloriesValue, tripSummaryBottomCaloriesUnity, tripHistoryResultPrice
                ).forEach { it.text = null }
            }

            val dateTripFormat = trip?.startedAt?.let {
                StringUtils.getLongFormatDatePretty(
                    context,
                    it
                ) + " " + context.getString(R.string.at_time, StringUtils.getFormatTimePretty(context,
                    it
                ))
            }
            binding.tripSummary.tripSummaryBottomTextViewDateTime.text = dateTripFormat

            trip?.duration?.let {
                UnitSplittedUtils.fillDurationView(
                    it,
                    binding.tripSummary.tripSummaryBottomDurationValue,
                    binding.tripSummary.tripSummaryBottomDurationUnity
                )
            }

            trip?.carbon?.let {
                UnitSplittedUtils.fillCo2View(
                    it,
                    binding.tripSummary.tripSummaryBottomCarbonValue,
                    binding.tripSummary.tripSummaryBottomCarbonUnity)
            }

            trip?.distance?.let {
                UnitSplittedUtils.fillDistanceView(
                    it,
                    binding.tripSummary.tripSummaryBottomDistanceValue,
                    binding.tripSummary.tripSummaryBottomDistanceUnity)
            }

            trip?.calories?.let {
                UnitSplittedUtils.fillCalView(
                    it,
                    binding.tripSummary.tripSummaryBottomCaloriesValue,
                    binding.tripSummary.tripSummaryBottomCaloriesUnity)
            }

            // The price is written only when the trip has a total and displayPrices is true; in
            // every other case it stays cleared from the reset above.
            trip?.pricing?.total?.let {
                if (displayPrices) {
                    binding.tripSummary.tripHistoryResultPrice.text =
                        prettyPrint(it, binding.root.context)
                }
            }

        }
    }

    companion object {
        private val DIFF_CALLBACK =
            object : DiffUtil.ItemCallback<TripEnded>() {
                // Full equality decides whether a row must be rebound. For example, the same id
                // with a changed distance makes areItemsTheSame true and this false, so the row is
                // rebound in place rather than removed and inserted.
                override fun areContentsTheSame(oldTrip: TripEnded, newTrip: TripEnded): Boolean {
                    return oldTrip == newTrip
                }

                // Identity is the trip id alone, so two entries with equal ids count as the same
                // row even if their other fields differ.
                override fun areItemsTheSame(oldTrip: TripEnded, newTrip: TripEnded): Boolean {
                    return oldTrip.id == newTrip.id
                }
            }
    }
}
