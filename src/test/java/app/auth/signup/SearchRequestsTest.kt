/*
 * Drives the face-search requests against the backend as a signed-in user. A photo goes to
 * ProcessFaceRequest. Its face vector feeds the vector search, and that search's id-to-rate map
 * drives the VK profile request. A separate ImageSearchClient runs the out-of-VK image search.
 * Every request answers asynchronously, so each test records callback arguments in local vars and
 * blocks in BackendSupport.await until the lambda gives a non-null value. The checks for refused
 * tokens come last in each test, after the successful requests are done.
 */
package app.auth.signup

import android.app.Activity
import android.util.Base64
import app.auth.signup.BackendSupport.await
import app.auth.signup.BackendSupport.photoOf
import app.auth.signup.BackendSupport.profileFace
import app.auth.signup.BackendSupport.sample
import app.auth.signup.BackendSupport.signIn
import app.gallery.model.OutSourceData
import app.gallery.model.VKUser
import app.userprefs.RemoteConfigHandler
import app.userprefs.RequestManager
import app.userprefs.SecurePrefs
import billing.callback.ItemsCallback
import billing.callback.MapCallback
import billing.callback.ParseCallback
import billing.callback.ProfilesCallback
import billing.callback.StatsCallback
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrirel.zenvilin.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SearchRequestsTest {
    /**
     * The activity is built and set up once per test instance. The RequestManager queue and the
     * string resources holding the request URLs come from it.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private lateinit var prefs: SecurePrefs

    /**
     * Runs before each test, so every test starts with a stored user id and token from signIn.
     */
    @Before
    fun signedIn() {
        RemoteConfigHandler().initialize()
        prefs = signIn(activity)
    }

    /**
     * Replaces only the stored token with one the backend refuses. Later requests then answer 401
     * while the user id stays valid.
     */
    private fun spoilToken() = prefs.saveString(prefs.userTokenTag, "wrong")

    /**
     * Holds whichever callback arrives: the success triple in reported, or the Volley error in
     * error.
     */
    private class Stats : StatsCallback {
        var reported: Triple<Int, DoubleArray, String>? = null
        var error: VolleyError? = null
        override fun onFaceProcessed(resultCode: Int, faceVector: DoubleArray, croppedImageUrl: String) {
            reported = Triple(resultCode, faceVector, croppedImageUrl)
        }
        override fun onFaceProcessError(error: VolleyError?) { this.error = error }
        override fun onNoFaceFound() {}
    }

    /**
     * Starts the processing, then blocks until reported or error is set. The holder is returned so
     * the caller reads whichever one arrived.
     */
    private fun processImage(image: String): Stats {
        val stats = Stats()
        ProcessFaceRequest(activity, stats).processImage(image)
        await { stats.reported ?: stats.error }
        return stats
    }

    @Test
    fun processImageGivesFaceVectorOrResultCode() {
        // The photo of profileFace(0) gives code 1, a 64-entry vector, and a cropped image whose
        // base64 decodes to more than 100 bytes.
        val found = processImage(photoOf(profileFace(0))).reported!!
        assertEquals(1, found.first)
        assertEquals(64, found.second.size)
        assertTrue(Base64.decode(found.third, Base64.DEFAULT).size > 100)

        // Plain text bytes encoded as base64 are no picture, and they come back as result code 5
        // through onFaceProcessed rather than as an error.
        assertEquals(5, processImage(Base64.encodeToString("not a picture".toByteArray(), Base64.DEFAULT)).reported!!.first)
        // A photo built from this face string comes back with result code 3.
        assertEquals(3, processImage(photoOf("80".repeat(64))).reported!!.first)

        // With a spoiled token the failure arrives through onFaceProcessError, carrying the HTTP
        // status 401, not as a result code.
        spoilToken()
        assertEquals(401, processImage(photoOf(profileFace(0))).error!!.networkResponse.statusCode)
    }

    @Test
    fun searchCountCountsTodaysSearches() {
        // The six callback arguments are kept in order, so one assert covers code, count,
        // suspended and restriction, and the two dates are compared apart.
        var parsed: List<Any?>? = null
        val context = RequestContext(activity, object : ParseCallback {
            override fun onSearchCountLoaded(responseCode: Int?, searchCount: Int, suspended: Int, restrictionActive: Int,
                                  registrationDate: String, today: String) {
                parsed = listOf(responseCode, searchCount, suspended, restrictionActive, registrationDate, today)
            }
            override fun onSearchStarted() {}
            override fun onUserMissing() {}
        })
        // SearchCountRequest reads through this context, whose remote config instance is set here
        // from a fresh handler.
        context.mFireBaseRemoteConfig = RemoteConfigHandler().GetConfigInstance()
        // One processed photo is the search that the count below expects to find: a count of 1 for
        // this newly signed-in user.
        processImage(photoOf(profileFace(1)))
        // fetchSearchCount only starts the request. The parsed values come through
        // onSearchCountLoaded, so await follows.
        runBlocking { SearchCountRequest(context, prefs).fetchSearchCount() }
        val answer = await { parsed }
        assertEquals(listOf<Any?>(200, 1, 0, 0), answer.subList(0, 4))
        // The registration date and today agree in their first 10 characters, since the user
        // signed up within this same test.
        assertEquals(answer[4].toString().take(10), answer[5].toString().take(10))
    }

    /** The vector search as SearchResultFrag sends it, then the VK profiles as its onMapLoaded asks. */
    @Test
    fun vectorSearchFindsTheProfileAndVkLoadsIt() {
        // Profile 6 of the sample is the one whose face should be found. Its face image yields the
        // vector sent below.
        val profile = sample.getJSONArray("profiles").getJSONObject(6)
        val vector = processImage(photoOf(profile.getString("face"))).reported!!.second
        var matches: HashMap<String, String>? = null
        var mapError: VolleyError? = null
        val deps = SearchDeps(activity, object : MapCallback {
            override fun onMapLoaded(result: Int, matchRatesById: HashMap<String, String>) { matches = matchRatesById }
            override fun onMapError(error: VolleyError?) { mapError = error }
        })
        // The body as the search screen sends it: levels holds only 0, and payload is the current
        // time in whole seconds.
        val params = mapOf("function" to "process_vector", "user_id" to prefs.readValue(prefs.userIdTag).value,
            "token" to prefs.readValue(prefs.userTokenTag).value, "vector" to vector, "levels" to intArrayOf(0),
            "payload" to TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString())
        // Builds and queues one vector-search request. ProfileMatchesListener and
        // SearchWithVectorErrorListener report to deps, which sets matches or mapError.
        fun send(body: Map<String, Any?>) {
            val request = JsonObjectRequest(Request.Method.POST, activity.getString(R.string.vector_search_url),
                JSONObject(body), ProfileMatchesListener(deps), SearchWithVectorErrorListener(deps))
            // Caching is off, so each send reaches the backend rather than reusing a stored
            // answer.
            request.setShouldCache(false)
            request.setRetryPolicy(DefaultRetryPolicy(0, -1, 1.0f))
            RequestManager.getInstance(activity).addToQueue(request)
        }
        send(params)
        val map = await { matches }
        // Ten matches come back, and the highest rate belongs to the profile whose face was sent.
        assertEquals(10, map.size)
        // Rates arrive as strings, so they are compared as doubles.
        val best = map.maxByOrNull { it.value.toDouble() }!!
        assertEquals(profile.getLong("id").toString(), best.key)
        assertTrue(best.value.toDouble() > 0.99)

        // The second phase loads the matched ids' profiles, as onMapLoaded would.
        var users: ArrayList<VKUser>? = null
        var vkError: VolleyError? = null
        fun vk(ids: String) {
            val session = SearchSession(activity, object : ProfilesCallback {
                override fun onProfilesLoaded(u: ArrayList<VKUser>) { users = u }
                override fun onProfileError(error: VolleyError?) { vkError = error }
            })
            // The URL is formatted with the language "en" and the comma-joined ids. UserListParser
            // also gets the map, so each VKUser carries its match rate.
            val request = JsonObjectRequest(Request.Method.POST, activity.getString(R.string.vk_get_profiles, "en", ids),
                null, UserListParser(session, map), ErrorAnalyticsListener(session))
            request.setShouldCache(false)
            RequestManager.getInstance(activity).addToQueue(request)
        }
        // The ids are joined in NameComparator order, and loaded[0] is then expected to be the
        // best-matching profile.
        vk(map.toSortedMap(NameComparator()).keys.joinToString(","))
        val loaded = await { users }
        assertEquals(10, loaded.size)
        // Empty optional sample fields become null in VKUser. The last field is the best match's
        // rate string taken from the map.
        assertEquals(VKUser(profile.getString("first_name"), profile.getString("last_name"),
            "http://127.0.0.1:38517/images/profile_${profile.getLong("id")}.png", profile.getLong("id").toString(),
            profile.optString("bdate").ifEmpty { null }, profile.optString("city").ifEmpty { null },
            profile.optString("country").ifEmpty { null }, best.value), loaded[0])

        // An id list with the non-number "x" is refused with 400, reported through
        // ErrorAnalyticsListener.
        vk("12,x")
        assertEquals(400, await { vkError }.networkResponse.statusCode)
        // Adding a "token" pair to the map replaces the old token. The same body then fails with
        // 401 through SearchWithVectorErrorListener.
        send(params + ("token" to "wrong"))
        assertEquals(401, await { mapError }.networkResponse.statusCode)
    }

    @Test
    fun outOfVkSearchGivesSourcesWithPhotos() {
        var items: ArrayList<OutSourceData>? = null
        var itemsError: VolleyError? = null
        val client = ImageSearchClient(activity, object : ItemsCallback {
            override fun onItemsError(error: VolleyError?) { itemsError = error }
            override fun onItemsLoaded(i: ArrayList<OutSourceData>) { items = i }
        })
        // Source 3's face is drawn at 256 by 256 and re-encoded without line breaks before it is
        // sent as the second argument.
        val source = sample.getJSONArray("sources").getJSONObject(3)
        client.sendVectorSearch(photoOf(profileFace(2)), Base64.encodeToString(
            Base64.decode(photoOf(source.getString("face"), 256, 256), Base64.DEFAULT), Base64.NO_WRAP))
        val found = await { items }
        // Six sources come back. The first carries source 3's website link and a decodable photo
        // of over 100 bytes.
        assertEquals(6, found.size)
        assertEquals(source.getString("website_link"), found[0].photoLink)
        assertTrue(Base64.decode(found[0].photoString, Base64.DEFAULT).size > 100)
        // a second search on the same client gives its own sources alone
        items = null
        // With an empty second argument the search still gives six sources: the earlier results
        // are not added to this answer.
        client.sendVectorSearch(photoOf(profileFace(2)), "")
        assertEquals(6, await { items }.size)

        spoilToken()
        client.sendVectorSearch(photoOf(profileFace(2)), "")
        // With the spoiled token, the image search fails through onItemsError with 401.
        assertEquals(401, await { itemsError }.networkResponse.statusCode)
    }
}
