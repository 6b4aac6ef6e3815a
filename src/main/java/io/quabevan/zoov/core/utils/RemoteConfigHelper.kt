/*
 * Reads typed settings from a JSON object shipped as a raw resource, deserializing one key per
 * call.
 */
package io.quabevan.zoov.core.utils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import io.quabevan.zoov.core.R
import splitties.init.appCtx

/**
 * The remote config of the app, read from the defaults shipped in res/raw/remote_config_defaults
 * (no remote fetch in this build). A missing key gives null.
 */
object RemoteConfigHelper {
    private const val KEY_WALLET = "wallet_config"

    /**
     * Parsed once, on first access; a malformed file throws at that point.
     */
    private val values: JsonObject by lazy {
        appCtx.resources.openRawResource(R.raw.remote_config_defaults).bufferedReader().use {
            Gson().fromJson(it, JsonObject::class.java)
        }
    }

    /**
     * A key holding JSON null also gives null.
     */
    private fun <T> get(key: String, type: Class<T>): T? = values.get(key)?.let { Gson().fromJson(it, type) }

    /**
     * E.g. {"wallet_config": {"enabled": true, "assumptions": [500, 1000]}} gives
     * WalletConfig(true, [500, 1000]).
     */
    fun getWalletConfig(): WalletConfig? = get(KEY_WALLET, WalletConfig::class.java)

    /** The wallet top-up: shown or not, and the amounts (cents) offered as shortcuts. */
    data class WalletConfig(
        @SerializedName("enabled") val enabled: Boolean?,
        @SerializedName("assumptions") val assumptions: List<Int>?,
    )
}
