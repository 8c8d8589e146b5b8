/*
 * Drives the app's history and status requests against the local backend. Before each test a fresh
 * account signs in. Real requests then go through RequestManager, and the test waits on the main
 * looper for their callbacks. search, page and delete each turn one pair of callbacks into a plain
 * value, so a test reads as a run of ordinary calls. The status test checks analytics for the
 * failure it logs.
 */
package app.auth.signup

import android.app.Activity
import app.auth.signup.BackendSupport.await
import app.auth.signup.BackendSupport.photoOf
import app.auth.signup.BackendSupport.profileFace
import app.auth.signup.BackendSupport.signIn
import app.gallery.model.PrevSearchDataModel
import app.userprefs.RequestManager
import app.userprefs.SecurePrefs
import billing.callback.AuthCallback
import billing.callback.ListCallback
import billing.callback.StatsCallback
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalrirel.zenvilin.R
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
class HistoryRequestsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private lateinit var prefs: SecurePrefs
    private val url get() = activity.getString(R.string.db_request_url)

    @Before
    fun signedIn() {
        prefs = signIn(activity)
    }

    /**
     * Builds the same base fields the app sends, reading prefs on each call so that a changed
     * token takes effect. Extra pairs are added last and replace any base key of the same name.
     */
    private fun params(function: String, vararg more: Pair<String, Any>) = JSONObject(mapOf(
        "function" to function, "user_id" to prefs.readValue(prefs.userIdTag).value,
        "token" to prefs.readValue(prefs.userTokenTag).value,
        "payload" to TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()) + more)

    private fun search(face: String) {
        var done: Any? = null
        ProcessFaceRequest(activity, object : StatsCallback {
            override fun onFaceProcessed(resultCode: Int, faceVector: DoubleArray, croppedImageUrl: String) { done = resultCode }
            override fun onFaceProcessError(error: VolleyError?) { done = error }
            // No face leaves done null, so await fails after 30 s.
            override fun onNoFaceFound() {}
        }).processImage(photoOf(face))
        // Returns once either a result code or an error has arrived.
        await { done }
    }

    private fun page(level: Int): Pair<Int?, ArrayList<PrevSearchDataModel>?> {
        var answer: Pair<Int?, ArrayList<PrevSearchDataModel>?>? = null
        PreviousSearchesRequest(activity, object : ListCallback {
            override fun onListLoaded(responseCode: Int?, searches: ArrayList<PrevSearchDataModel>) { answer = responseCode to searches }
            // Errors become their status code with no list, so a refusal can be checked the same
            // way as a success.
            override fun onListError(error: VolleyError) { answer = error.networkResponse.statusCode to null }
        }).fetchPreviousSearches(level)
        return await { answer }
    }

    /** Deletes as PreviousSearches does; gives "response" or the error's status. */
    private fun delete(searchId: Int): Any {
        var answer: Any? = null
        val deleteOperations = SignUpContext(activity, object : AuthCallback {
            override fun onSearchDeleted() { answer = "response" }
            override fun onDeleteError(error: VolleyError) { answer = error.networkResponse.statusCode }
        })
        val request: Request<*> = JsonBodyRequest(deleteOperations, params("mark_search_as_deleted",
            "search_id" to searchId.toString()), url, 1, url,
            ListenerAdapter(deleteOperations), DeleteSearchesErrorListener(deleteOperations))
        request.setShouldCache(false)
        // With -1 retries, a failed attempt is never sent again.
        request.setRetryPolicy(DefaultRetryPolicy(0, -1, 1.0f))
        RequestManager.getInstance(activity).addToQueue(request)
        return await { answer }
    }

    @Test
    fun previousSearchesPageNewestFirstAndDeletionRemovesOne() {
        // Eleven searches over eleven sample profiles fill one page of ten and a second page
        // holding one.
        repeat(11) { search(profileFace(it)) }
        val (code, first) = page(0)
        assertEquals(200, code)
        assertEquals(10, first!!.size)
        // Newest first: ids fall along the page.
        assertTrue(first[0].id > first[1].id)
        assertEquals(64, first[0].vector.size)
        assertTrue(first[0].cropped_image_url.startsWith("http://127.0.0.1:38517/images/"))
        assertEquals(1, page(1).second!!.size)
        assertEquals(0, page(2).second!!.size)

        // Deleting the newest entry moves the former second to the top; deleting it again gives
        // 404.
        assertEquals("response", delete(first[0].id))
        assertEquals(first[1].id, page(0).second!![0].id)
        assertEquals(404, delete(first[0].id))

        // A wrong stored token makes the backend refuse with 401.
        prefs.saveString(prefs.userTokenTag, "wrong")
        assertEquals(401, page(0).first)
    }

    /** The status call as MainActivity sends it: no answer is read, a failure is logged. */
    @Test
    fun userStatusFailureIsLogged() {
        val analytics = FirebaseAnalytics.getInstance(activity)
        fun notify(): Request<String> {
            val request = JsonBodyRequest2(ActivityHolder(activity), params("notify_user_status",
                "platform" to 0, "version" to 1), url, 1, url, NoOpListener.INSTANCE, UserProfileErrorListener(ActivityHolder(activity)))
            request.setShouldCache(false)
            RequestManager.getInstance(activity).addToQueue(request)
            return request
        }
        val sent = notify()
        // takeIf turns false into null, so await keeps polling until the response is delivered.
        await { sent.hasHadResponseDelivered().takeIf { it } }
        // A successful call logs nothing.
        assertTrue(analytics.events.isEmpty())

        prefs.saveString(prefs.userTokenTag, "wrong")
        notify()
        // The answer is passed to NoOpListener, so the failure shows only as
        // UserProfileErrorListener's analytics event.
        val event = await { analytics.events.firstOrNull() }
        assertEquals("network_error", event.name)
        assertEquals("UserProfileStatus", event.params.getString("place"))
        assertEquals("401", event.params.getString("error_network_response"))
    }
}
