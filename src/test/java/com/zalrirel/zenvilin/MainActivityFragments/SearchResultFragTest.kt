/*
 * Opens SearchResultFrag directly by destination id with hand-built arguments and checks how its
 * rows lock, unlock and leave the list. open builds the bundle the fragment reads, and results
 * adds a wait for the adapter. setRemote writes one key into the remote-config instance's private
 * values map through reflection, so the fragment reads that value. Row binding, navigation and
 * prefs come from SearchSupport.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.auth.signup.BackendSupport
import app.gallery.VkUserAdapter
import app.gallery.model.VKUser
import app.userprefs.RateUsViewHolder
import app.userprefs.RemoteConfigHandler
import app.userprefs.RequestManager
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.zalrirel.zenvilin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchResultFragTest {

    /** Opens the results for a face vector, as the n-th search of the day (out-of-VK sources only for a photo). */
    private fun open(app: SearchSupport, searchCount: Int, photo: String? = null) {
        val args = Bundle()
        // A 64-value vector: the 22 indices divisible by 3 hold 0.2 and the other 42 hold −0.1.
        args.putFloatArray("search_vector", FloatArray(64) { if (it % 3 == 0) 0.2f else -0.1f })
        args.putString("cropped_img", "")
        args.putInt("searchCount", searchCount)
        args.putBoolean("croppedImageIsBase64l", false)
        args.putString("imageString", photo)
        app.nav.navigate(R.id.searchResultFrag, args)
    }

    private fun results(app: SearchSupport, searchCount: Int): VkUserAdapter {
        open(app, searchCount)
        return app.awaitResults()
    }

    private fun setRemote(key: String, value: String) {
        val config = RemoteConfigHandler().GetConfigInstance()
        // The private field is read and cast to a mutable map, so one key can be overwritten in
        // place.
        val values = config.javaClass.getDeclaredField("values").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (values.get(config) as MutableMap<String, String>)[key] = value
    }

    @Test
    fun profilesArrivingAfterTheOutOfVkSearchFailedAreShown() {
        val app = SearchSupport()
        val outSource = app.activity.getString(R.string.new_out_source_search_url)
        // Reaches the RequestQueue behind RequestManager's lazy property by reading its delegate
        // field and forcing the value, so the listener below is attached to the queue from
        // RequestManager.getInstance.
        @Suppress("UNCHECKED_CAST")
        val queue = (RequestManager::class.java.getDeclaredField("queue\$delegate").apply { isAccessible = true }
            .get(RequestManager.getInstance(app.activity)) as Lazy<RequestQueue>).value
        // the out-of-VK search goes unanswered here and fails below, before the profiles come
        val failing = RequestQueue.RequestEventListener { request, _ -> if (request.url == outSource) request.cancel() }
        queue.addRequestEventListener(failing)
        try {
            open(app, 0, BackendSupport.photoOf(BackendSupport.profileFace(1)))
            // The failure is delivered by calling onItemsError directly, and the profile results
            // that arrive after it must still be shown.
            app.idle()
            (app.current as SearchResultFrag).onItemsError(VolleyError())
            assertTrue(app.awaitResults().items.any { it is VKUser })
        } finally {
            queue.removeRequestEventListener(failing)
        }
    }

    @Test
    fun aSearchMatchingNoProfilesShowsAnEmptyList() {
        val app = SearchSupport()
        setRemote("isVKServerEnabled", "false")
        open(app, 0)
        // With the VK server switched off remotely, onMapLoaded is given an empty map, a search
        // that matched no one. The list must still become visible, with no items.
        app.idle()
        (app.current as SearchResultFrag).onMapLoaded(1, HashMap())
        val list = app.current.requireView().findViewById<RecyclerView>(R.id.search_result_rv)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun watchingTheRewardedAdUnlocksTheResults() {
        val app = SearchSupport()
        // A searchCount of 1 is the second search of the day, which is locked behind the rewarded
        // ad, so the first VKUser row shows masked initials.
        val adapter = results(app, 1)
        val position = adapter.items.indexOfFirst { it is VKUser }
        val user = adapter.items[position] as VKUser
        val locked = app.row(adapter, position) as VkUserAdapter.SearchResultViewHolder
        assertEquals("${user.firstName[0]}... ${user.lastName[0]}...", locked.userName.text)

        locked.contactButton.performClick()
        app.idle()
        // The row is fetched again after idling, because the click rebinds that position with the
        // full name and the view button.
        val open = app.row(adapter, position) as VkUserAdapter.SearchResultViewHolder
        assertEquals("${user.firstName} ${user.lastName}", open.userName.text)
        assertEquals(app.activity.getString(R.string.view), open.contactButton.text)
    }

    @Test
    fun aPremiumLockedRowOpensThePremiumUnlockDialogAndStaysLocked() {
        val app = SearchSupport()
        // the third search of the day: the remote rule {"1":0,"2":1} locks it behind Pro
        val adapter = results(app, 2)
        val position = adapter.items.indexOfFirst { it is VKUser }
        val user = adapter.items[position] as VKUser
        (app.row(adapter, position) as VkUserAdapter.SearchResultViewHolder).contactButton.performClick()
        app.idle()
        assertEquals(R.id.premiumUnlockResult, app.nav.currentDestination!!.id)
        assertEquals("${user.firstName[0]}... ${user.lastName[0]}...",
            (app.row(adapter, position) as VkUserAdapter.SearchResultViewHolder).userName.text)
    }

    /** A rate-us row for certain: opened often enough, and a remote chance of 1. */
    private fun resultsWithRateUsRow(): Pair<SearchSupport, VkUserAdapter> {
        // An openedTimes of 5 and a remote chance of "1" make the rate-us row certain; it sits at
        // position 0 as a Float item.
        val app = SearchSupport(openedTimes = 5)
        setRemote("rate_us_random_percentage", "1")
        val adapter = results(app, 0)
        assertTrue(adapter.items[0] is Float)
        return app to adapter
    }

    @Test
    fun fiveStarsGoToTheStoreReviewAndTheRowGoes() {
        val (app, adapter) = resultsWithRateUsRow()
        (app.row(adapter, 0) as RateUsViewHolder).ratingBar.rating = 5f
        // A rating of 5 opens the store review page, removes the Float row and sets
        // dontShowRateAppTag so the row is not offered again.
        app.idle()
        assertFalse(adapter.items[0] is Float)
        assertEquals("market://details?id=com.zalrirel.zenvilin",
            shadowOf(app.activity).nextStartedActivity.dataString)
        assertEquals(1, app.prefs.readValue(app.prefs.dontShowRateAppTag).parseValue())
    }

    @Test
    fun threeStarsOpenTheRateUsDialogAndTheRowGoes() {
        val (app, adapter) = resultsWithRateUsRow()
        (app.row(adapter, 0) as RateUsViewHolder).ratingBar.rating = 3f
        app.idle()
        assertEquals(R.id.inAppRateUsDialogFrag, app.nav.currentDestination!!.id)
        val dialog = (app.current as DialogFragment).requireView()
        assertEquals(app.activity.getString(R.string.in_app_below_four_start_title),
            dialog.findViewById<TextView>(R.id.rate_us_title).text)

        // Dismissing the dialog removes the row and keeps the rating as text, so 3f is stored as
        // "3.0".
        dialog.findViewById<Button>(R.id.rate_us_no_action_button).performClick()
        app.idle()
        assertFalse(adapter.items[0] is Float)
        assertEquals(1, app.prefs.readValue(app.prefs.dontShowRateAppTag).parseValue())
        assertEquals("3.0", app.prefs.readValue(app.prefs.inAppRateUsValueTag).value)
    }
}
