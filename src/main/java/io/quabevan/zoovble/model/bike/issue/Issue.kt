/*
 * Carries an issue's label, creator id and tags through Gson, and toString shows all four fields,
 * including id.
 */
package io.quabevan.zoovble.model.bike.issue

import com.google.gson.annotations.SerializedName

class Issue (
    @SerializedName("label")
    private var label: String,

    @SerializedName("created_by")
    private var userId: String,

    @SerializedName("tags")
    private var tags: List<String>

) {
    // Filled in by Gson from the server response
    @SerializedName("id")
     var id: String =""
        /**
         * Gson sets the id field by reflection, so the private setter does not block parsing.
         */
        private set

    override fun toString(): String {
        return "Issue(label='$label', userId='$userId', tags=$tags, id='$id')"
    }
}
