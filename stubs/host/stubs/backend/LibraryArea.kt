// Stand-in for the backend's bike library endpoints (not part of this code), as the library's
// Retrofit interfaces declare them: BLE crypt key for an IV, firmware of a bike and its binary,
// bike info and location posts (kept), signed upload URL and the upload itself (kept), token
// refresh. Calls need the API key or the current access token, else 401.
package stubs.backend

import stubs.bike.Bike
import java.util.zip.CRC32

object LibraryArea {
    class Firmware(val major: Int, val minor: Int, val bugfix: Int, val binary: ByteArray) {
        val crc: Long get() = CRC32().apply { update(binary) }.value
    }

    /** Secret of each bike (by serial), shared with the bike; session keys derive from it. */
    val bikeSecrets = mutableMapOf<Int, ByteArray>()
    /** Latest firmware published for a bike. */
    val firmwares = mutableMapOf<Int, Firmware>()
    /** Bike info bodies posted, per bike, oldest first. */
    val bikeInfos = mutableMapOf<Int, MutableList<String>>()
    val locations = mutableMapOf<Int, MutableList<String>>()
    /** Uploaded files, by signed path. */
    val uploads = mutableMapOf<String, ByteArray>()
    /** Headers of the last library request. */
    var lastHeaders: Map<String, String> = emptyMap()

    val apiKeys = mutableSetOf<String>()
    var accessToken = "token-1"
    var refreshToken = "refresh-1"
    private var issued = 1
    private val signed = mutableMapOf<String, String>()

    fun install() {
        listOf(bikeSecrets, firmwares, bikeInfos, locations, uploads, signed).forEach { it.clear() }
        apiKeys.clear()
        issued = 1
        accessToken = "token-1"
        refreshToken = "refresh-1"
        lastHeaders = emptyMap()
        val s = BackendServer

        s.route("POST", "/bikes/(\\d+)/crypt_key") { r ->
            authed(r) {
                val secret = bikeSecrets[r.params[0].toInt()] ?: return@authed Reply(404, mapOf("error" to "unknown bike"))
                val iv = hex(r.json(Map::class.java)["iv"] as String)
                Reply(body = mapOf("cipher" to Bike.sessionKey(secret, iv).joinToString("") { "%02x".format(it) }))
            }
        }
        s.route("GET", "/bikes/(\\d+)/firmware") { r ->
            authed(r) {
                val f = firmwares[r.params[0].toInt()] ?: return@authed Reply(404, mapOf("error" to "no firmware"))
                Reply(body = mapOf("data" to mapOf("id" to r.params[0].toInt(), "major" to f.major, "minor" to f.minor,
                    "bugfix" to f.bugfix, "binary_link" to "${s.url}firmware/${r.params[0]}.bin")))
            }
        }
        s.route("GET", "/firmware/(\\d+)\\.bin") { r ->
            firmwares[r.params[0].toInt()]?.let { Reply(body = it.binary, contentType = "application/octet-stream") }
                ?: Reply(404)
        }
        s.route("POST", "/bikes/(\\d+)/info") { r ->
            authed(r) { bikeInfos.getOrPut(r.params[0].toInt()) { mutableListOf() } += r.text; Reply(body = "{}") }
        }
        s.route("POST", "/bikes/(\\d+)/location") { r ->
            authed(r) { locations.getOrPut(r.params[0].toInt()) { mutableListOf() } += r.text; Reply(204) }
        }
        s.route("POST", "/auth/refresh_token") { r ->
            if (r.json(Map::class.java)["refresh_token"] != refreshToken) return@route Reply(401, mapOf("error" to "bad refresh token"))
            issued++
            // The refresh token stays valid when used; only the access token is new.
            accessToken = "token-$issued"
            Reply(body = mapOf("token" to accessToken, "refresh_token" to refreshToken))
        }
        s.route("POST", "/raw_data/signed_url") { r ->
            authed(r) {
                val body = r.json(Map::class.java)
                val path = "/storage/${(body["bucket_type"] as Double).toInt()}/${body["filename"]}"
                signed[path] = body["content_type"] as String
                Reply(body = mapOf("filename" to body["filename"], "signed_url" to "${s.url.trimEnd('/')}$path?signature=${path.hashCode()}"))
            }
        }
        s.route("PUT", "/storage/.+") { r ->
            // A signed URL is good for the content type it was signed for only.
            val type = signed[r.path]
            if (type == null || r.query["signature"] != r.path.hashCode().toString() || r.header("content-type") != type) Reply(403)
            else { uploads[r.path] = r.body; Reply(200) }
        }
    }

    private fun authed(r: Request, handle: () -> Reply): Reply {
        lastHeaders = r.headers
        val key = r.header("x-zoov-apikey")
        return if (key != null && key in apiKeys || r.header("authorization") == "Bearer $accessToken") handle()
        else Reply(401, mapOf("error" to "unauthorized"))
    }

    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
