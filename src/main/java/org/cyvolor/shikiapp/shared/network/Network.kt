/*
 * Talks to the site's REST API. One OkHttp client adds headers to every request, and call turns a
 * path into the response text on the IO dispatcher. The other functions build on call to fetch
 * lists, sign in and change rates. The JSON extensions map answers into the UI models, and
 * UpdatesSource pages the updates feed for Paging.
 */
package org.cyvolor.shikiapp.shared.network

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.cyvolor.shikiapp.BuildConfig
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.models.ui.list.Content
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.json.JSONArray
import org.json.JSONObject
import shikiapp.composeapp.generated.resources.*

class HttpException(val code: Int) : IOException("HTTP $code")

/** The site's REST API, through OkHttp and org.json. */
object Network {
    /** BuildConfig.BASE_URL, unless the system property app.base_url points the app at another server. */
    val baseUrl: String get() = System.getProperty("app.base_url") ?: BuildConfig.BASE_URL

    // The interceptor reads the token on every request, so a newly stored token is used from the
    // next call on without rebuilding the client. While the token is null, no Authorization header
    // is sent.
    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request().newBuilder().header("User-Agent", BuildConfig.USER_AGENT)
        preferences.token?.let { request.header("Authorization", "Bearer $it") }
        chain.proceed(request.build())
    }.build()

    // The blocking execute runs on Dispatchers.IO, so callers may be on the main thread. Any
    // non-2xx status throws HttpException with its code, and use closes the response either way.
    suspend fun call(path: String, method: String = "GET", body: RequestBody? = null): String =
        withContext(Dispatchers.IO) {
            val request = Request.Builder().url(baseUrl + path).method(method, body).build()
            client.newCall(request).execute().use {
                if (!it.isSuccessful) throw HttpException(it.code)
                it.body!!.string()
            }
        }

    // Expects a top-level JSON array and maps each element in order, so an array of three objects
    // gives a list of three. A body that isn't an array makes JSONArray throw.
    suspend fun <T> list(path: String, map: (JSONObject) -> T): List<T> =
        JSONArray(call(path)).let { array -> List(array.length()) { map(array.getJSONObject(it)) } }

    fun authorizeUrl() = "$baseUrl/oauth/authorize?client_id=${BuildConfig.CLIENT_ID}" +
            "&redirect_uri=${BuildConfig.REDIRECT_URI}&response_type=code&scope=user_rates"

    /** Exchanges the sign-in code for an access token. */
    suspend fun token(code: String): String = JSONObject(
        call(
            "/oauth/token", "POST", FormBody.Builder().add("grant_type", "authorization_code")
                .add("client_id", BuildConfig.CLIENT_ID).add("client_secret", BuildConfig.CLIENT_SECRET)
                .add("code", code).add("redirect_uri", BuildConfig.REDIRECT_URI).build()
        )
    ).getString("access_token")

    suspend fun whoami() = JSONObject(call("/api/users/whoami"))

    // Makes one request with limit=5000 and fetches no further pages.
    suspend fun rates(userId: Long, type: LinkedType) = list("/api/users/$userId/${type.path}_rates?limit=5000") { it.toUserRate() }

    // Sends only status, score, episodes and chapters. The reply is the updated rate, which
    // updatedWith copies back.
    suspend fun updateRate(rate: UserRate) = JSONObject(
        call(
            "/api/v2/user_rates/${rate.id}", "PATCH", JSONObject().put(
                "user_rate", JSONObject().put("status", rate.status).put("score", rate.score)
                    .put("episodes", rate.episodes).put("chapters", rate.chapters)
            ).toString().toRequestBody("application/json".toMediaType())
        )
    )

    suspend fun deleteRate(id: Long) = call("/api/v2/user_rates/$id", "DELETE")

    // A POST with an empty body. The answer carries the rate's new values.
    suspend fun increment(id: Long) = JSONObject(call("/api/v2/user_rates/$id/increment", "POST", ByteArray(0).toRequestBody()))
}

/**
 * Maps a title's kind field to a label. A kind not listed here falls back to kind_other in
 * toUserRate.
 */
private val KINDS = mapOf(
    "tv" to Res.string.kind_tv, "movie" to Res.string.kind_movie, "ova" to Res.string.kind_ova,
    "ona" to Res.string.kind_ona, "special" to Res.string.kind_special, "manga" to Res.string.kind_manga,
    "manhwa" to Res.string.kind_manhwa, "light_novel" to Res.string.kind_light_novel
)

/**
 * The image path is joined to baseUrl to make the poster address.
 */
private fun JSONObject.poster() = Network.baseUrl + getJSONObject("image").getString("original")

/**
 * optString gives an empty string rather than null when score is missing, so score is never null
 * from here.
 */
fun JSONObject.toContent() = Content(getLong("id").toString(), getString("name"), poster(), optString("score"))

/**
 * The full counts come from the title object, and optInt turns a missing count into "0".
 */
fun JSONObject.toUserRate(): UserRate {
    // A rate holds either an anime or a manga object. Anime is tried first, and if neither is
    // present getJSONObject throws.
    val target = optJSONObject("anime") ?: getJSONObject("manga")
    return UserRate(
        getLong("id"), target.getLong("id").toString(), target.getString("name"), target.poster(),
        KINDS[target.optString("kind")] ?: Res.string.kind_other, getInt("score"), getString("status"),
        getInt("episodes"), getInt("chapters"), target.optInt("episodes").toString(),
        target.optInt("chapters").toString(), getString("updated_at")
    )
}

/** The rate with the values that the server answered for it. */
fun UserRate.updatedWith(json: JSONObject) = copy(
    score = json.getInt("score"), status = json.getString("status"), episodes = json.getInt("episodes"),
    chapters = json.getInt("chapters"), updatedAt = json.getString("updated_at")
)

/** The site's updates feed, newest first, a page at a time. */
class UpdatesSource : PagingSource<Int, Content>() {
    // Returning null makes a refresh start again from the first page.
    override fun getRefreshKey(state: PagingState<Int, Content>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Content> = try {
        // Pages are 1-based, and the first load has no key.
        val page = params.key ?: 1
        val items = Network.list("/api/topics/updates?page=$page&limit=${params.loadSize}") {
            it.getJSONObject("linked").toContent()
        }
        // A page shorter than loadSize ends the feed. With loadSize 20, a page of 13 items gets no
        // next key, and page 1 never gets a previous key.
        LoadResult.Page(items, if (page == 1) null else page - 1, if (items.size < params.loadSize) null else page + 1)
    } catch (e: Exception) {
        // Failures become LoadResult.Error, so Paging reports them as a load error state.
        LoadResult.Error(e)
    }
}

/**
 * Each call builds a new Pager, so two callers get separate feeds.
 */
fun updatesPager() = Pager(PagingConfig(pageSize = 20, initialLoadSize = 20)) { UpdatesSource() }.flow
