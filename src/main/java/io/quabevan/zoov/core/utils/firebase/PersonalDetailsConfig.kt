/*
 * Gson model of which user fields the personal details screen asks for.
 */
package io.quabevan.zoov.core.utils.firebase

import com.google.gson.annotations.SerializedName

/**
 * The personal details screen of the login flow config. userFields is null when its key is absent.
 */
data class PersonalDetailsConfig(
    @SerializedName("user_fields")
    val userFields: List<UserField>?
) {
    /**
     * Read from JSON names such as "first_name"; Gson turns an unknown name into a null entry.
     */
    enum class UserField {
        @SerializedName("sex") SEX,
        @SerializedName("first_name") FIRST_NAME,
        @SerializedName("last_name") LAST_NAME,
        @SerializedName("birth_date") BIRTH_DATE
    }
}
