// Stand-in for the backend server (not part of this code): a small HTTP server bound to 127.0.0.1
// on a free port, keeping its state in memory. Each area of the API registers its routes from its
// own file (see `areas`); the app's and the library's base URLs are pointed at `url`.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class Request(
    val method: String,
    val path: String,
    /** Groups captured by the route's path pattern. */
    val params: List<String>,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: ByteArray,
) {
    val text: String get() = String(body)
    fun <T> json(type: Class<T>): T = BackendServer.gson.fromJson(text, type)
    fun header(name: String): String? = headers[name.lowercase()]
}

/** A JSON answer: `body` is serialized by Gson unless it is already a String or bytes. */
class Reply(val status: Int = 200, val body: Any? = null, val contentType: String = "application/json")

object BackendServer {
    val gson: Gson = GsonBuilder().serializeNulls().create()

    private class Route(val method: String, val pattern: Regex, val handler: (Request) -> Reply)

    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null

    /** Every request received, "METHOD /path?query", oldest first. */
    val received = mutableListOf<String>()

    /** Areas of the API; each registers its routes and clears its state in `install`. */
    private val areas: List<() -> Unit> = listOf(
        LibraryArea::install,
        MapArea::install,
        LoginArea::install,
        PaymentArea::install,
        CoreArea::install,
    )

    val url: String get() = "http://127.0.0.1:${server!!.address.port}/"

    fun route(method: String, path: String, handler: (Request) -> Reply) {
        routes += Route(method, Regex(path), handler)
    }

    /** Starts the server (once) with fresh state and returns its base URL. */
    @Synchronized
    fun start(): String {
        routes.clear()
        received.clear()
        areas.forEach { it() }
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { handle(it) }
                start()
            }
        }
        return url
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val parts = it.split("=", limit = 2)
            java.net.URLDecoder.decode(parts[0], "UTF-8") to java.net.URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        } ?: emptyMap()
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val body = exchange.requestBody.readBytes()
        synchronized(this) { received += "${exchange.requestMethod} $path" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "") }
        val reply = try {
            val match = synchronized(this) {
                routes.firstNotNullOfOrNull { r ->
                    if (r.method != exchange.requestMethod) null
                    else r.pattern.matchEntire(path)?.let { m -> r to m.groupValues.drop(1) }
                }
            }
            match?.let { (r, params) -> synchronized(this) { r.handler(Request(exchange.requestMethod, path, params, query, headers, body)) } }
                ?: Reply(404, mapOf("error" to "no route for ${exchange.requestMethod} $path"))
        } catch (e: Exception) {
            Reply(500, mapOf("error" to e.toString()))
        }
        val bytes = when (val b = reply.body) {
            null -> ByteArray(0)
            is ByteArray -> b
            is String -> b.toByteArray()
            else -> gson.toJson(b).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) } else exchange.close()
    }
}
