/*
 * Gson-mapped comment holding its text and an optional author identifier.
 */
package io.quabevan.zoov.api.bike.model

import com.google.gson.annotations.SerializedName

data class Comment(
    @SerializedName("comment") val comment: String,
    @SerializedName("created_by") val createdBy: String?
)
