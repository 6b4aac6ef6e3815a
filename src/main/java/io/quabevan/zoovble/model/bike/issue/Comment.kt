/*
 * Holds a comment's author and text for Gson under "created_by" and "comment"; both start empty,
 * and toString shows both.
 */
package io.quabevan.zoovble.model.bike.issue

import com.google.gson.annotations.SerializedName

class Comment  (
    @SerializedName("created_by")
     private var createdBy: String = "",

    @SerializedName("comment")
     private var comment: String = ""
) {
    override fun toString(): String {
        return "Comment(createdBy='$createdBy', comment='$comment')"
    }
}
