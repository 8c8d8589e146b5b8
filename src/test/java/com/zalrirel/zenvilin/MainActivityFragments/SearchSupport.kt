/*
 * Builds a signed-in MainActivity under Robolectric for the search tests. The constructor resets
 * SecurePrefs, signs in through BackendSupport and sets up WorkManager, and only then launches the
 * activity, so the activity reads that state on its first create. The other helpers all go through
 * the activity's navigation host. current gives the top child fragment, awaitResults polls until
 * SearchResultFrag shows its list, and row binds one adapter row outside any RecyclerView. photoOf
 * writes a face image into the cache directory as a file the gallery path can take.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.app.Activity
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.auth.signup.BackendSupport
import app.gallery.VkUserAdapter
import app.userprefs.RemoteConfigHandler
import app.userprefs.SecurePrefs
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A signed-in user on the main screen, with the backend replacement running. */
class SearchSupport(openedTimes: Int = 0) {
    /**
     * Opened on a throwaway plain Activity before MainActivity exists, so the values are in place
     * when it starts.
     */
    val prefs: SecurePrefs
    val activity: MainActivity

    init {
        RemoteConfigHandler().initialize()
        // This bare Activity only supplies a Context for prefs, sign-in and WorkManager. It is
        // separate from the activity under test.
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        prefs = SecurePrefs(first)
        // every stored value at its first-run default, as the splash screen writes them
        for (field in SecurePrefs::class.java.declaredFields.filter { it.type == Array<String>::class.java }) {
            // The tag arrays are private fields read by reflection, so access must be opened
            // before get.
            field.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            prefs.saveString(field.get(prefs) as Array<String>, "0")
        }
        // Written after the loop, or the loop's "0" would overwrite it. For example,
        // SearchSupport(3) starts with appOpenedTimesTag at 3.
        prefs.saveInt(prefs.appOpenedTimesTag, openedTimes)
        // Signs in with the bare activity, so the main screen opens with a stored user.
        BackendSupport.signIn(first)
        // WorkManager's start-up provider does not run here
        WorkManagerImpl.setDelegate(null)
        // With the delegate cleared, initialize builds an instance for this application instead of
        // keeping one set earlier.
        WorkManager.initialize(first.application, Configuration.Builder().build())
        // Created only after prefs, sign-in and WorkManager are ready, since its setup reads them.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the queued main-looper tasks so the start destination is in place before a test
        // reads current or nav.
        idle()
    }

    val nav: NavController get() = Navigation.findNavController(activity, R.id.main_activity_host)

    /**
     * The NavHostFragment's last child fragment is the one added most recently, which is the
     * screen on top. The !! fails the test if the host is missing.
     */
    val current: Fragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.main_activity_host)!!
            .childFragmentManager.fragments.last()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A JPEG photo of the face in the device's storage, as the gallery hands it on. */
    fun photoOf(face: String): File = File(activity.cacheDir, "photo-${System.nanoTime()}.jpg")
        .apply { writeBytes(Base64.decode(BackendSupport.photoOf(face), Base64.DEFAULT)) }

    /** The results screen once its list is shown. */
    fun awaitResults(): VkUserAdapter = BackendSupport.await {
        // Gives null until the top screen is SearchResultFrag, its view exists and the list is
        // visible, so await keeps polling. The first non-null adapter becomes the result.
        val results = current as? SearchResultFrag
        val list = results?.view?.findViewById<RecyclerView>(R.id.search_result_rv)
        (list?.adapter as VkUserAdapter?)?.takeIf { list!!.visibility == View.VISIBLE }
    }

    /** Binds the row at [position] as the list would, for reading and clicking it. */
    fun row(adapter: VkUserAdapter, position: Int): RecyclerView.ViewHolder =
        adapter.createViewHolder(FrameLayout(activity), adapter.getItemViewType(position))
            .also { adapter.bindViewHolder(it, position) }
}
