/*
 * Wraps an Issue read from a top-level "issue" JSON key by Gson.
 */
package io.quabevan.zoov.api.bike.model

import com.google.gson.annotations.SerializedName

data class IssueResponse(
    @SerializedName("issue") val issue: Issue
)
