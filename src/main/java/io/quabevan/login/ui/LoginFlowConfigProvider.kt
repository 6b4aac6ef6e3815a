/*
 * Caches the login flow config. The first read of loginConfig parses the raw JSON resource through
 * appCtx and keeps the result. Later reads return the same object until the setter replaces it.
 */
package io.quabevan.login.ui

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.quabevan.login.R
import io.quabevan.login.model.LoginFlowConfig
import io.quabevan.login.model.LoginScreen
import io.quabevan.zoov.core.utils.firebase.PersonalDetailsConfig
import splitties.init.appCtx

/**
 * Gives the screens of the login flow, from the flow config shipped in res/raw/login_flow_config.
 */
object LoginFlowConfigProvider {
    private var config: LoginFlowConfig? = null

    /**
     * Read on first use; setting another config changes the flow of the screens created after.
     */
    var loginConfig: LoginFlowConfig
        get() = config ?: read(appCtx).also { config = it }
        set(value) {
            config = value
        }

    /**
     * Screens of an unknown type are left out.
     */
    private fun read(context: Context): LoginFlowConfig {
        // use closes the resource stream after the whole text has been read, even when reading
        // fails.
        val json = context.resources.openRawResource(R.raw.login_flow_config)
            .bufferedReader().use { it.readText() }
        val gson = Gson()
        // Example: screens [{"type":"address"}, {"type":"video"}, {"type":"payment"}] gives
        // Address then Payment. A missing "screens" array makes getAsJsonArray return null, and
        // the call then throws.
        val screens = gson.fromJson(json, JsonObject::class.java).getAsJsonArray("screens").mapNotNull { screen ->
            when (screen.asJsonObject.get("type")?.asString) {
                "personal_details" -> LoginScreen.PersonalDetails(
                    gson.fromJson(screen, PersonalDetailsConfig::class.java).userFields.orEmpty()
                )
                "address" -> LoginScreen.Address
                "secondary_identifier" -> LoginScreen.SecondaryIdentifier
                "payment" -> LoginScreen.Payment
                else -> null
            }
        }
        return LoginFlowConfig(screens)
    }
}
