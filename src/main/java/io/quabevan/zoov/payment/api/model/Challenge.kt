/*
 * Parcelable description of a payment challenge: the form method, the target URL, the named field
 * pairs needed to submit it, and its status. The nested status enum is also Parcelable, so the
 * whole object can be passed in a Bundle.
 */
package io.quabevan.zoov.payment.api.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Challenge(
    @SerializedName("action_method")
    val actionMethod: String?,
    @SerializedName("action_url")
    val actionUrl: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("md_field_name")
    val mdFieldName: String?,
    @SerializedName("md_field_value")
    val mdFieldValue: String?,
    @SerializedName("pareq_field_name")
    val pareqFieldName: String?,
    @SerializedName("pareq_field_value")
    val pareqFieldValue: String?,
    @SerializedName("status")
    val status: Status?
) : Parcelable {
    /**
     * Gson matches these constants by the string names in their annotations, not by value. A JSON
     * number such as 4 still maps to WAITING_3DS_METHOD, because Gson's enum adapter reads the
     * token as a string.
     */
    @Parcelize
    enum class Status(val value: Int) : Parcelable {
        @SerializedName("0")
        UNSET(0),

        @SerializedName("1")
        DONE(1),

        @SerializedName("2")
        FAIL(2),

        @SerializedName("3")
        ERROR(3),

        @SerializedName("4")
        WAITING_3DS_METHOD(4),

        @SerializedName("5")
        WAITING_CHALLENGE(5);
    }
}
