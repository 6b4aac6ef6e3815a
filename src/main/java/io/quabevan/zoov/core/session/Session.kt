/*
 * Keeps the backend token in private preferences and reads the user id out of it locally.
 */
package io.quabevan.zoov.core.session

import android.content.Context
import android.util.Base64
import org.json.JSONObject
import splitties.init.appCtx

/**
 * The signed-in session: the backend token is kept in the shared preferences. The user id is read
 * from the token's payload (claim "sub"); the signature is checked by the backend only.
 */
object Session {
    private const val PREFS = "zoov_session"
    private const val KEY_TOKEN = "token"

    /**
     * Looked up on each access, so appCtx must already be set.
     */
    private val prefs get() = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    /** Null when no token is kept or its payload cannot be read. */
    val userIdFromToken: String?
        get() = try {
            // Takes the middle part of header.payload.signature: "a.b.c" gives "b", and a token
            // without a dot gives null.
            val payload = token?.split(".")?.getOrNull(1) ?: return null
            val json = String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
            // optString gives "" for a missing sub, which becomes null.
            JSONObject(json).optString("sub").takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
}
