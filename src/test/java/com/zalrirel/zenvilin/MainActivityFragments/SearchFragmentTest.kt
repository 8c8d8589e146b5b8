/*
 * Runs the search screen end to end on sample faces, using SearchSupport's activity, nav
 * controller, prefs and waits. openSearch navigates to SearchFragment with a file Uri of a sample
 * photo. search presses the Search button, waits for the results adapter and keeps only its VKUser
 * rows in order. The remaining tests call the fragment's callbacks directly (onSearchCountLoaded,
 * onFaceProcessed and onFaceProcessError) and check which dialog destination each answer opens.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.net.Uri
import android.widget.Button
import app.auth.signup.BackendSupport.profileFace
import app.auth.signup.BackendSupport.sample
import app.gallery.VkUserAdapter
import app.gallery.model.VKUser
import app.zenvilin.search.MainToSearchDirections
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.zalrirel.zenvilin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    private val app = SearchSupport()

    private fun openSearch(face: String = profileFace(0), fromFarSource: Boolean = false): SearchFragment {
        app.nav.navigate(MainToSearchDirections(Uri.fromFile(app.photoOf(face)).toString(), fromFarSource))
        app.idle()
        return app.current as SearchFragment
    }

    /** Presses Search and waits for the results: the VK profiles shown, in order. */
    private fun search(screen: SearchFragment): Pair<VkUserAdapter, List<VKUser>> {
        screen.requireView().findViewById<Button>(R.id.search_button).performClick()
        val adapter = app.awaitResults()
        return adapter to adapter.items.filterIsInstance<VKUser>()
    }

    @Test
    fun searchOnAPickedPhotoShowsProfilesByMatchMaskedWhenTheRuleLocksThem() {
        val profile = sample.getJSONArray("profiles").getJSONObject(4)
        val (adapter, users) = search(openSearch(profile.getString("face")))
        // The searched face belongs to profile 4, so that profile's id must top the list, and the
        // list must already be sorted by descending match rate.
        assertEquals(profile.getString("id"), users[0].userId)
        assertEquals(users.sortedByDescending { it.matchRate!!.toDouble() }, users)
        assertEquals("${users[0].firstName} ${users[0].lastName}",
            (app.row(adapter, adapter.items.indexOf(users[0])) as VkUserAdapter.SearchResultViewHolder).userName.text)

        // the second search of the day: the remote rule {"1":0,"2":1} puts it behind the rewarded ad
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.idle()
        val (locked, lockedUsers) = search(app.current as SearchFragment)
        val row = app.row(locked, locked.items.indexOf(lockedUsers[0])) as VkUserAdapter.SearchResultViewHolder
        // A locked row masks each name to its first letter and three dots, so first name Abc and
        // last name Def read "A... D...". Its button offers the unlock in place of contact.
        assertEquals("${lockedUsers[0].firstName[0]}... ${lockedUsers[0].lastName[0]}...", row.userName.text)
        assertEquals(app.activity.getString(R.string.unlock_results_title), row.contactButton.text)
    }

    @Test
    fun searchOnAPhotoFromAFarSourceReachesTheResults() {
        val profile = sample.getJSONArray("profiles").getJSONObject(3)
        val (_, users) = search(openSearch(profile.getString("face"), fromFarSource = true))
        assertEquals(profile.getString("id"), users[0].userId)
    }

    @Test
    fun thePhotoIsLoadedAndSentWithoutHoldingTheMainThread() {
        val search = openSearch()
        val today = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        // Logs are cleared first, so an "Image Data" line from opening the screen cannot count.
        ShadowLog.clear()
        search.onSearchCountLoaded(200, 0, 0, 0, today, today)
        // onSearchCountLoaded has returned before the photo was loaded and sent
        assertTrue(ShadowLog.getLogsForTag("VOLLEY_TAG").none { it.msg.startsWith("Image Data") })
        // Waiting for results afterwards confirms that the photo was still sent, only later.
        app.awaitResults()
    }

    @Test
    fun searchWithNoUserSignedInOpensTheSignInDialog() {
        // With the user id set to 0, pressing Search opens the sign-in dialog instead of starting
        // a search.
        app.prefs.saveInt(app.prefs.userIdTag, 0)
        openSearch().requireView().findViewById<Button>(R.id.search_button).performClick()
        app.idle()
        assertEquals(R.id.userNotFoundDialog, app.nav.currentDestination!!.id)
    }

    @Test
    fun resultCodesAndNetworkErrorsOpenTheirDialogs() {
        val search = openSearch()
        // Each event has to open its dialog from the search screen, so the dialog is popped after
        // every check to return there for the next event.
        fun opens(dialog: Int, event: () -> Unit) {
            event()
            app.idle()
            assertEquals(dialog, app.nav.currentDestination!!.id)
            app.nav.popBackStack()
            app.idle()
        }
        // Result codes 3 to 7 from the face step each open a dialog, and 4 and 5 share the
        // corrupted-image one.
        opens(R.id.noFaceDetectedDialogue) { search.onFaceProcessed(3, DoubleArray(0), "") }
        opens(R.id.imageCorruptedDialogue) { search.onFaceProcessed(4, DoubleArray(0), "") }
        opens(R.id.imageCorruptedDialogue) { search.onFaceProcessed(5, DoubleArray(0), "") }
        opens(R.id.userNotFoundDialog) { search.onFaceProcessed(6, DoubleArray(0), "") }
        opens(R.id.updateRequiredDialogue) { search.onFaceProcessed(7, DoubleArray(0), "") }
        // Wraps an HTTP status in the VolleyError's NetworkResponse with an empty body. This lets
        // 503 and 504 reach their own dialogs, while a missing connection reaches a third.
        fun status(code: Int) = VolleyError(NetworkResponse(code, ByteArray(0), false, 0L, emptyList()))
        opens(R.id.serverMainteneanceDialog) { search.onFaceProcessError(status(503)) }
        opens(R.id.timeOutDialogue) { search.onFaceProcessError(status(504)) }
        opens(R.id.connectionError) { search.onFaceProcessError(NoConnectionError()) }
    }

    /** The search count answer: suspension, then restriction, then today's limit (higher for new users). */
    @Test
    fun suspendedRestrictedOrOverLimitUsersGetTheirDialog() {
        val search = openSearch()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val now = System.currentTimeMillis()
        val today = format.format(Date(now))
        // 8 × 86,400,000 ms puts this date eight days back. Rows three and four pair 5 searches
        // with today and 3 searches with that older date, and both must open the daily limit
        // dialog.
        val weeksAgo = format.format(Date(now - 8 * 86_400_000L))
        for ((answer, dialog) in listOf(
            listOf(0, 1, 0, today) to R.id.accountSuspendedDialogue,
            listOf(0, 0, 1, today) to R.id.accountRestrictedDialogue,
            listOf(5, 0, 0, today) to R.id.dailySearchLimit,
            listOf(3, 0, 0, weeksAgo) to R.id.dailySearchLimit,
        )) {
            // The mixed list needs casts: the first three entries are passed as counts and the
            // fourth as a date string, and today is always passed last.
            search.onSearchCountLoaded(200, answer[0] as Int, answer[1] as Int, answer[2] as Int, answer[3] as String, today)
            app.idle()
            assertEquals(dialog, app.nav.currentDestination!!.id)
            app.nav.popBackStack()
            app.idle()
        }
    }
}
