/*
 * Gson request bodies of the coupon, pass and subscription calls; each names the user under
 * "user_id".
 */
package io.quabevan.zoov.api.user.model

import com.google.gson.annotations.SerializedName

data class AddCouponRequest(
    @SerializedName("coupon") val coupon: String,
    @SerializedName("user_id") val userId: String,
)

/**
 * By default Gson leaves a null couponId or deviceId out of the JSON rather than writing null.
 */
data class AddPassRequest(
    @SerializedName("pricing_id") val pricingId: String,
    @SerializedName("coupon_id") val couponId: String?,
    @SerializedName("user_id") val userId: String,
    @SerializedName("device_id") val deviceId: String?,
)

/**
 * A null deviceId is likewise left out.
 */
data class AddSubscriptionRequest(
    @SerializedName("pricing_id") val pricingId: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("device_id") val deviceId: String?,
)

data class CancelSubscriptionRequest(
    @SerializedName("pricing_id") val pricingId: String,
    @SerializedName("user_id") val userId: String,
)
