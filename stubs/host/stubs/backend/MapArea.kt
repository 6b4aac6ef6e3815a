// Stand-in for the backend's map endpoints (not part of this code), as the app's PickupAPI,
// EntityMapAPI and AreaAPI declare them: service areas, the entity map (stations with their free
// bike count, and free bikes), deposits near a point for a known trip, and the preferred vehicle
// (the nearest available bike) near a point. Points are "latitude,longitude".
package stubs.backend

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object MapArea {
    class Bike(val id: Int, val lat: Double, val lng: Double, val fuel: Double?, val available: Boolean = true, val stationId: String? = null)
    class Station(val id: String, val lat: Double, val lng: Double)

    /** Searches (deposits, preferred vehicle) reach this far from the point, in metres. */
    const val RANGE = 1000.0

    val bikes = mutableListOf<Bike>()
    val stations = mutableListOf<Station>()
    /** Service areas: id to ring of [longitude, latitude]. */
    val areas = linkedMapOf<String, List<List<Double>>>()
    /** Ids of the trips in progress that deposits may be asked for. */
    val trips = mutableSetOf<String>()

    fun install() {
        bikes.clear(); stations.clear(); areas.clear(); trips.clear()
        areas["center"] = listOf(listOf(2.30, 48.84), listOf(2.38, 48.84), listOf(2.38, 48.88), listOf(2.30, 48.88), listOf(2.30, 48.84))
        stations += Station("st-1", 48.8566, 2.3522)
        bikes += Bike(101, 48.8566, 2.3522, 80.0, stationId = "st-1")
        bikes += Bike(102, 48.8600, 2.3400, 55.0)
        val s = BackendServer

        s.route("GET", "/areas") {
            Reply(body = mapOf("areas" to areas.map { (id, ring) -> mapOf("id" to id, "polygon" to ring) }))
        }
        s.route("GET", "/trips/entity-map") {
            Reply(body = mapOf("data" to entities().map { it.second }))
        }
        s.route("GET", "/trips/deposits") { r ->
            val point = point(r) ?: return@route Reply(400, mapOf("error" to "bad coordinates"))
            if (r.query["trip_id"] !in trips) return@route Reply(404, mapOf("error" to "unknown trip"))
            val near = if ("sharing" in r.query["availabilities"].orEmpty().split(","))
                entities().filter { distance(point, it.first) <= RANGE }.sortedBy { distance(point, it.first) }.map { it.second }
            else emptyList()
            Reply(body = mapOf("data" to near))
        }
        s.route("GET", "/vehicles/preferred") { r ->
            val point = point(r) ?: return@route Reply(400, mapOf("error" to "bad coordinates"))
            val bike = bikes.filter { it.available && distance(point, it.lat to it.lng) <= RANGE }
                .minByOrNull { distance(point, it.lat to it.lng) }
            Reply(body = mapOf("data" to bike?.let { mapOf("id" to it.id, "current_fuel_percent" to it.fuel) }))
        }
    }

    /** Stations with their count of available docked bikes, then free bikes, each with its position. */
    private fun entities(): List<Pair<Pair<Double, Double>, Map<String, Any>>> =
        stations.map { st ->
            (st.lat to st.lng) to mapOf("id" to st.id, "product_type" to "stack",
                "num_vehicles_available" to bikes.count { it.stationId == st.id && it.available })
        } + bikes.filter { it.stationId == null && it.available }.map {
            (it.lat to it.lng) to mapOf("id" to it.id.toString(), "product_type" to "bike")
        }

    private fun point(r: Request): Pair<Double, Double>? =
        r.query["coordinates"]?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { it[0] to it[1] }

    /** Great-circle distance in metres between two (latitude, longitude) points. */
    private fun distance(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val (la1, lo1) = Math.toRadians(a.first) to Math.toRadians(a.second)
        val (la2, lo2) = Math.toRadians(b.first) to Math.toRadians(b.second)
        val h = sin((la2 - la1) / 2).pow(2) + cos(la1) * cos(la2) * sin((lo2 - lo1) / 2).pow(2)
        return 2 * 6_371_000 * asin(sqrt(h))
    }
}
