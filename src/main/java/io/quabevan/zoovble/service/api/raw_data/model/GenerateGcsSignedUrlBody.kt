/*
 * Request body for a signed URL; Gson writes the private fields under snake_case keys.
 */
package io.quabevan.zoovble.service.api.raw_data.model

import com.google.gson.annotations.SerializedName

data class GenerateGcsSignedUrlBody(
    @SerializedName("method") private val method: String,
    @SerializedName("filename") private val fileName: String,
    @SerializedName("content_type") private val contentType: String,
    @SerializedName("bucket_type") private val bucket_type: Int
) {
    /**
     * Each entry carries an explicit Int code, so reordering entries leaves the values sent
     * unchanged.
     */
    enum class BucketType(val type: Int) {
        BIKE(0),
        PHONE(1),
        BIKE_LOGS(2),
        DROID_MISC(3),
        IOS_MISC(4)
    }
}
