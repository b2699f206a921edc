// A stand-in for the site's server, with a plain stand-in for its OAuth sign-in: the JDK's HttpServer on a free
// port of this machine, answering the API calls that the app makes from the titles, user and rates in data.json.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class StubServer(port: Int = 0) {
    private val data = JSONObject(File(System.getProperty("stubs.dir", "stubs"), "data.json").readText())
    private val poster = File(System.getProperty("stubs.dir", "stubs"), "poster.png").readBytes()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private var code: String? = null
    private var token: String? = null

    /** Every answer is a 500 while set. */
    var failing = false
    /** The user's lists answer 403 while set. */
    var closedProfile = false
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val (status, body) = try {
                if (failing) 500 to "{}" else route(exchange)
            } catch (e: Exception) {
                500 to JSONObject().put("error", e.toString()).toString()
            }
            val bytes = if (body is ByteArray) body else body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", if (body is ByteArray) "image/png" else "application/json")
            exchange.sendResponseHeaders(status, if (status == 204) -1 else bytes.size.toLong())
            if (status != 204) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun objects(name: String) = data.getJSONArray(name).let { a -> List(a.length()) { a.getJSONObject(it) } }

    private fun parse(query: String?) = query.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun page(list: List<Any>, q: Map<String, String>): String {
        val limit = q["limit"]?.toInt() ?: 10
        val page = q["page"]?.toInt() ?: 1
        return JSONArray(list.drop((page - 1) * limit).take(limit)).toString()
    }

    private fun title(it: JSONObject, type: String) =
        JSONObject(it.toString()).put("image", JSONObject().put("original", "/system/${type}s/original/${it.getInt("id")}.png"))

    private fun authorized(exchange: HttpExchange) =
        token != null && exchange.requestHeaders.getFirst("Authorization") == "Bearer $token"

    private fun route(exchange: HttpExchange): Pair<Int, Any> {
        val path = exchange.requestURI.path
        val q = parse(exchange.requestURI.rawQuery)
        val animes = objects("animes")
        val rateMatch = Regex("/api/v2/user_rates/(\\d+)(/increment)?").matchEntire(path)
        val listMatch = Regex("/api/users/(\\d+)/(anime|manga)_rates").matchEntire(path)
        return when {
            path.startsWith("/system/") -> 200 to poster
            path == "/oauth/authorize" -> {
                code = UUID.randomUUID().toString()
                // This redirects at once, with no sign-in or consent step, and drops any state
                // parameter. An OAuth 2.0 server signs the user in first and must send state back
                // unchanged.
                exchange.responseHeaders.add("Location", "${q["redirect_uri"]}?code=$code")
                302 to ""
            }
            path == "/oauth/token" -> {
                val form = parse(exchange.requestBody.readBytes().decodeToString())
                // Only the code is checked here, and grant_type, client_id, client_secret and
                // redirect_uri are ignored. An OAuth 2.0 token endpoint requires grant_type and
                // checks the client.
                if (code == null || form["code"] != code) 400 to JSONObject().put("error", "invalid_grant")
                else {
                    code = null
                    token = UUID.randomUUID().toString()
                    200 to JSONObject().put("access_token", token).put("token_type", "Bearer")
                }
            }
            path == "/api/calendar" -> 200 to JSONArray(animes.filter { it.has("next_episode_at") }
                .sortedBy { it.getString("next_episode_at") }
                .map {
                    JSONObject().put("next_episode", it.getInt("episodes_aired") + 1)
                        .put("next_episode_at", it.getString("next_episode_at")).put("anime", title(it, "anime"))
                })
            path == "/api/animes" -> {
                val list = animes.filter { q["status"] == null || it.getString("status") == q["status"] }
                200 to page(
                    when (q["order"]) {
                        "ranked" -> list.sortedByDescending { it.getString("score").toDouble() }
                        "random" -> list.shuffled()
                        else -> list
                    }.map { title(it, "anime") }, q
                )
            }
            // One update per aired episode of each airing title, a week apart, newest first
            path == "/api/topics/updates" -> 200 to page(animes.filter { it.has("next_episode_at") }.flatMap { anime ->
                val next = Instant.parse(anime.getString("next_episode_at"))
                val aired = anime.getInt("episodes_aired")
                (1..aired).map { episode ->
                    JSONObject().put("event", "episode").put("episode", episode).put("linked", title(anime, "anime"))
                        .put("created_at", next.minus(Duration.ofDays(7L * (aired - episode + 1))).toString())
                }
            }.sortedByDescending { it.getString("created_at") }, q)
            path == "/api/users/whoami" -> if (authorized(exchange)) 200 to data.getJSONObject("user") else 401 to "{}"
            listMatch != null -> {
                val type = listMatch.groupValues[2]
                if (closedProfile) 403 to "{}"
                else if (listMatch.groupValues[1].toInt() != data.getJSONObject("user").getInt("id")) 404 to "{}"
                else 200 to JSONArray(objects("rates").filter { it.getString("target_type").equals(type, true) }.map { rate ->
                    val target = objects("${type}s").first { it.getInt("id") == rate.getInt("target_id") }
                    JSONObject(rate.toString()).put(type, title(target, type))
                })
            }
            rateMatch != null -> {
                val rates = data.getJSONArray("rates")
                val index = (0 until rates.length()).firstOrNull { rates.getJSONObject(it).getString("id") == rateMatch.groupValues[1] }
                val rate = index?.let { rates.getJSONObject(it) }
                when {
                    !authorized(exchange) -> 401 to "{}"
                    rate == null -> 404 to "{}"
                    exchange.requestMethod == "DELETE" -> {
                        rates.remove(index)
                        204 to ""
                    }
                    exchange.requestMethod == "POST" && rateMatch.groupValues[2].isNotEmpty() -> {
                        val field = if (rate.getString("target_type") == "Anime") "episodes" else "chapters"
                        rate.put(field, rate.getInt(field) + 1).put("updated_at", Instant.now().toString())
                        201 to rate
                    }
                    exchange.requestMethod == "PATCH" -> {
                        val changes = JSONObject(exchange.requestBody.readBytes().decodeToString()).getJSONObject("user_rate")
                        if (changes.optInt("score") !in 0..10) 422 to JSONObject().put("score", "must be from 0 to 10")
                        else {
                            changes.keys().forEach { rate.put(it, changes.get(it)) }
                            200 to rate.put("updated_at", Instant.now().toString())
                        }
                    }
                    else -> 405 to "{}"
                }
            }
            else -> 404 to "{}"
        }
    }
}
