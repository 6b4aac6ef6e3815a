/*
 * Wraps a Comment under a top-level "comment" JSON key for Gson.
 */
package io.quabevan.zoov.api.bike.model

import com.google.gson.annotations.SerializedName

data class CommentRequest(
    @SerializedName("comment") val comment: Comment
)
