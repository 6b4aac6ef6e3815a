/*
 * Gson-mapped stack position: the serial number and category of the previous product and of the
 * stack's first product, plus a rank.
 */
package io.quabevan.zoovble.model.bike

import com.google.gson.annotations.SerializedName

/**
 * nextBikeStacked reads the key stacked_nb; it and stacked are the only nullable fields.
 */
data class StackInfo(
    @SerializedName("stacked") val stacked: Int?,
    @SerializedName("stacked_nb") val nextBikeStacked: Int?,
    @SerializedName("previous_product_sn") val previousProductSn: Int,
    @SerializedName("previous_product_category") val previousProductCategory: Int,
    @SerializedName("first_of_stack_sn") val firstOfStackSn: Int,
    @SerializedName("first_of_stack_product_category") val firstOfStackProductCategory: Int,
    @SerializedName("rank_in_stack") val rankInStack: Int
)
