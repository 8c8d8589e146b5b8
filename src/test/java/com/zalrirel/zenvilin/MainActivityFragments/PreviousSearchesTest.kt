/*
 * Checks the previous-searches list on the main screen against real searches made as a signed-in
 * user. Each test first sends face photos through ProcessFaceRequest, then opens MainActivity,
 * taps its previous-searches entry and asserts on the PreviousSearches fragment's list, paging
 * state and navigation. setUp must run first: it routes WorkManager to synchronous executors and
 * seeds SecurePrefs with first-launch defaults and an active annual subscription, which the screen
 * reads when it opens. The host and screen getters only work after open has assigned activity.
 * serverIds reads the searches straight from the server so they can be compared with what the
 * screen shows.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.auth.signup.BackendSupport
import app.auth.signup.BackendSupport.await
import app.auth.signup.ProcessFaceRequest
import app.userprefs.SecurePrefs
import billing.callback.StatsCallback
import com.android.volley.VolleyError
import com.zalrirel.zenvilin.DialogFragments.DeletePrevImageDialog
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PreviousSearchesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val signedIn = Robolectric.buildActivity(Activity::class.java).setup().get()
    private lateinit var prefs: SecurePrefs

    /** The results screen, only navigated to here, opens as a blank one. */
    private object Destinations : FragmentFactory() {
        /**
         * Matching on the class-name suffix swaps out SearchResultFrag wherever it lives; every
         * other destination is built by the default factory.
         */
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            if (className.endsWith(".SearchResultFrag")) Fragment() else super.instantiate(classLoader, className)
    }

    @Before
    fun setUp() {
        val config = Configuration.Builder().setExecutor(SynchronousExecutor())
            .setTaskExecutor(SynchronousExecutor()).build()
        // With executors that run work inline, any work the screens enqueue finishes within the
        // calling step instead of on a background pool.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        prefs = BackendSupport.signIn(signedIn)
        // The defaults SplashScreenActivity stores on a first launch, and a Pro subscription until tomorrow
        prefs.run {
            listOf(versionCodeTag, appOpenedTimesTag, cursorLastPositionTag, subscriptionTokenTag).forEach { saveInt(it, 0) }
            saveString(subscriptionStatusTag, "annual")
            // The expiry is kept as epoch milliseconds in a string: now plus 86,400,000 ms, one
            // day ahead.
            saveString(expirationDateTag, (System.currentTimeMillis() + 86_400_000).toString())
            saveInt(subscribedTag, 1)
        }
    }

    /** Sends a photo of sample face [index] as the search screen does; gives its face vector. */
    private fun search(index: Int): DoubleArray {
        // Only onFaceProcessed assigns this, so after an error or a missing face the await below
        // gets no value.
        var vector: DoubleArray? = null
        ProcessFaceRequest(signedIn, object : StatsCallback {
            override fun onFaceProcessed(resultCode: Int, faceVector: DoubleArray, croppedImageUrl: String) { vector = faceVector }
            override fun onFaceProcessError(error: VolleyError?) {}
            override fun onNoFaceFound() {}
        }).processImage(BackendSupport.photoOf(BackendSupport.profileFace(index)))
        return await { vector }
    }

    private lateinit var activity: MainActivity
    /**
     * Looked up on each access rather than stored, because every open call replaces activity.
     */
    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.main_activity_host) as NavHostFragment
    private val screen get() = host.childFragmentManager.fragments.filterIsInstance<PreviousSearches>().single()

    /** Opens the main screen and, from its previous-searches entry, the list; waits for [count] cards. */
    private fun open(count: Int? = null): RecyclerView {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        activity = controller.get()
        // host can only be resolved once create() has run, and the factory has to be in place
        // before the later lifecycle steps and the taps that navigate, so the builder is split
        // around this line.
        host.childFragmentManager.fragmentFactory = Destinations
        controller.start().postCreate(null).resume().visible()
        idle()
        activity.findViewById<View>(R.id.previous_cl).performClick()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.prev_search_rv)
        // With a count, this waits until the adapter holds exactly that many items and row 0 is
        // bound; takeIf gives null until then, and await waits for a non-null value. Without a
        // count it returns at once, for screens whose list never fills.
        count?.let { n -> await { list.takeIf { it.adapter!!.itemCount == n && it.findViewHolderForAdapterPosition(0) != null } } }
        return list
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun card(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** The ids of the user's searches that the backend replacement returns, newest first. */
    private fun serverIds(): List<Int> {
        val conn = URL(app.getString(R.string.db_request_url)).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use {
            // The request is one JSON object naming get_user_searches at level 0, with the
            // signed-in user's id and token read from prefs.
            it.write(JSONObject(mapOf("function" to "get_user_searches", "level" to 0,
                "user_id" to prefs.readValue(prefs.userIdTag).value,
                "token" to prefs.readValue(prefs.userTokenTag).value)).toString().toByteArray())
        }
        val results = JSONObject(conn.inputStream.reader().readText()).getJSONArray("results")
        return (0 until results.length()).map { results.getJSONObject(it).getInt("id") }
    }

    @Test
    fun listShowsTheSearchesNewestFirst() {
        // Search 0 runs before search 1, so newest first puts the vector from search 1 at index 0;
        // a tolerance of 0.0 demands identical doubles.
        val older = search(0)
        val newer = search(1)
        val list = open(2)
        assertEquals(View.VISIBLE, list.visibility)
        assertArrayEquals(newer, screen.previousSearches[0].vector, 0.0)
        assertArrayEquals(older, screen.previousSearches[1].vector, 0.0)
        assertEquals(serverIds(), screen.previousSearches.map { it.id })
        assertEquals(screen.previousSearches[0].date, card(list, 0).findViewById<TextView>(R.id.search_date).text)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageUntilAnEmptyOne() {
        // Eleven searches against a first page of ten: scrolling to position 9 fetches page two
        // with the eleventh item, and scrolling to 10 fetches an empty page three that sets
        // allResultsLoaded, so the page count reaches 3.
        repeat(11) { search(it) }
        val list = open(10)
        assertEquals(1, screen.fetchedPageCount)
        list.scrollToPosition(9)
        await { list.takeIf { it.adapter!!.itemCount == 11 } }
        list.scrollToPosition(10)
        await { screen.allResultsLoaded.takeIf { it } }
        assertEquals(3, screen.fetchedPageCount)
        // Scrolling away from the end and back after the empty page must start no fetch, so the
        // page count stays at 3 and the list keeps 11 items.
        list.scrollToPosition(0)
        list.scrollToPosition(10)
        idle()
        assertFalse(screen.fetchInProgress)
        assertEquals(3, screen.fetchedPageCount)
        assertEquals(11, list.adapter!!.itemCount)
    }

    @Test
    fun runningOneAgainOpensItsResults() {
        val vector = search(2)
        val list = open(1)
        val cropped = screen.previousSearches[0].cropped_image_url
        card(list, 0).findViewById<View>(R.id.prev_search_button).performClick()
        // the tap returns at once: the photo is downloaded off the main thread
        assertEquals(R.id.previousSearches, host.navController.currentDestination?.id)
        // Navigation happens only after the download finishes, so the test awaits the destination
        // instead of idling for it.
        await { host.navController.currentDestination?.id?.takeIf { it == R.id.searchResultFrag } }
        val args = host.navController.currentBackStackEntry!!.arguments!!
        // The search produced doubles but the argument is a float array, so the expected values
        // are narrowed to Float before the exact comparison.
        assertArrayEquals(vector.map { it.toFloat() }.toFloatArray(), args.getFloatArray("search_vector"), 0f)
        assertEquals(cropped, args.getString("cropped_img"))
        assertNotNull(args.getString("imageString"))
    }

    @Test
    fun deletingOneThroughTheDialogRemovesItHereAndOnTheServer() {
        search(0)
        search(1)
        val list = open(2)
        // Newest first, so the first id is the newer search and the second is the older one; the
        // delete icon tapped next is on row 0, the newer one.
        val (newer, older) = screen.previousSearches.map { it.id }
        card(list, 0).findViewById<View>(R.id.deleteImage).performClick()
        idle()
        assertEquals(R.id.deletePrevImageDialog, host.navController.currentDestination?.id)
        // Confirming in DeletePrevImageDialog drops the row from the screen by the next idle,
        // while the server deletion is awaited separately below.
        host.childFragmentManager.fragments.filterIsInstance<DeletePrevImageDialog>().single().errorOkButton.performClick()
        idle()
        assertEquals(listOf(older), screen.previousSearches.map { it.id })
        assertEquals(1, list.adapter!!.itemCount)
        await { serverIds().takeIf { newer !in it } }
        assertEquals(listOf(older), serverIds())
    }

    @Test
    fun aRefusedRequestOpensTheGeneralErrorDialog() {
        search(0)
        // The server rejects this token, so the first page request fails; open is given no count
        // because the list never fills.
        prefs.saveString(prefs.userTokenTag, "wrong")
        open()
        await { host.navController.currentDestination?.id?.takeIf { it == R.id.generalError } }
    }
}
