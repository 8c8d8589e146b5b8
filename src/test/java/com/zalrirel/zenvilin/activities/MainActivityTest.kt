/*
 * Exercises MainActivity and the screens of its navigation graph under Robolectric. Before each
 * test, setUp installs a WorkManager that runs work synchronously and runs SplashScreenActivity
 * once so the first-run prefs exist. launch then creates MainActivity, sets the NavHostFragment's
 * fragment factory so ProFrag and PreviousSearches open as blank fragments, and brings the
 * activity to visible. Tests act through click, which searches the screen currently on top, and
 * check results through the NavController, SecurePrefs, the shadow application's started intents,
 * WorkManager's database and the log. await polls the main looper for up to 30 seconds whenever a
 * result depends on other threads or the Backend server.
 */
package com.zalrirel.zenvilin.activities

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.auth.signup.BackendSupport
import app.gallery.model.GalleryViewModel
import app.userprefs.SecurePrefs
import backend.Backend
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.analytics.FirebaseAnalytics
import com.vk.api.sdk.VK
import com.zalrirel.zenvilin.DialogFragments.UserNotFoundDialog
import com.zalrirel.zenvilin.GooglePlay.MyFirebasseMessagingService
import com.zalrirel.zenvilin.MainActivityFragments.SettingsFragment
import com.zalrirel.zenvilin.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built on first use, which happens inside a test body after setUp has run the splash.
     */
    private val prefs by lazy { SecurePrefs(Robolectric.buildActivity(Activity::class.java).setup().get()) }

    /** The screens these tests only navigate to open as blank ones. */
    private object Destinations : FragmentFactory() {
        /**
         * Matches on the simple class name, so both screens become empty Fragment instances and
         * their own setup never runs. Every other class goes to the default factory.
         */
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            if (className.substringAfterLast('.') in setOf("ProFrag", "PreviousSearches")) Fragment()
            else super.instantiate(classLoader, className)
    }

    @Before
    fun setUp() {
        // SynchronousExecutor runs tasks on the calling thread, so enqueued work and its database
        // writes are done when enqueue returns.
        val config = Configuration.Builder().setExecutor(SynchronousExecutor())
            .setTaskExecutor(SynchronousExecutor()).build()
        // Installed as the delegate, so WorkManager.getInstance returns this instance in both the
        // app and the test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        // A first launch: SplashScreenActivity stores the defaults that the main screen reads
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
    }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        // Set after create but before start and before any navigation in the test, so destinations
        // opened later go through Destinations.
        host(controller.get()).childFragmentManager.fragmentFactory = Destinations
        // postCreate(null) passes no saved state. The idle afterwards lets the start destination
        // and its posted work run before the test reads them.
        return controller.start().postCreate(null).resume().visible().get().also { idle() }
    }

    private fun host(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.main_activity_host) as NavHostFragment

    private fun nav(activity: MainActivity): NavController = host(activity).navController

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike idle alone, this also waits for other threads. Each pass drains the main looper and
     * returns the first non-null value; otherwise it sleeps 5 ms, and it fails after 30 s.
     */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            idle()
            value()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("nothing within 30 s")
    }

    /** Taps a view of the screen shown (the home screen's toolbar_title, not the activity's). */
    private fun click(activity: MainActivity, id: Int) {
        // primaryNavigationFragment is the destination on top. Searching its view instead of the
        // activity's tells apart ids that exist in both, such as toolbar_title.
        host(activity).childFragmentManager.primaryNavigationFragment!!.requireView()
            .findViewById<android.view.View>(id).performClick()
        idle()
    }

    /** The search screen is open with the photo given. */
    private fun assertSearchOpened(activity: MainActivity, imageUri: String) {
        assertEquals(R.id.searchFragment, nav(activity).currentDestination?.id)
        // The photo's URI reaches the search screen as its imageUri navigation argument.
        assertEquals(imageUri, nav(activity).currentBackStackEntry?.arguments?.getString("imageUri"))
    }

    @Test
    fun homeShowsTheGalleryPhotosAndASearchOnATappedOneReachesTheResults() {
        // Signed in before MainActivity starts, so it reads a stored user.
        BackendSupport.signIn(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Granted before launch, since the home screen's gallery reads MediaStore images.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Decoded from Base64 into the raw JPEG bytes that are written into each entry.
        val photo = Base64.decode(BackendSupport.photoOf(BackendSupport.profileFace(0)), Base64.DEFAULT)
        val images = (1..3).map {
            // insert returns the new content URI, and the bytes are written through it; three
            // entries should give three grid cells.
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "face$it.jpg")
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            })!!.also { uri -> app.contentResolver.openOutputStream(uri)!!.use { it.write(photo) } }
        }
        val activity = launch()
        assertEquals(R.id.main_fragment, nav(activity).currentDestination?.id)
        val grid = activity.findViewById<RecyclerView>(R.id.galery_rv)
        // Polls until position 2, the third cell, has a bound holder.
        await { grid.findViewHolderForAdapterPosition(2) }
        assertEquals(3, grid.adapter!!.itemCount)
        assertEquals(android.view.View.VISIBLE, grid.visibility)

        val first = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.gallery_image_iv)
        // Clicked only after the thumbnail has a drawable.
        await { first.drawable }
        first.performClick()
        idle()
        assertEquals(R.id.searchFragment, nav(activity).currentDestination?.id)
        // The test does not fix the grid's order, so any of the three URIs is accepted.
        assertTrue(images.map { it.toString() }.contains(nav(activity).currentBackStackEntry?.arguments?.getString("imageUri")))
        val search = host(activity).childFragmentManager.primaryNavigationFragment!!.requireView()
        await { search.findViewById<ImageView>(R.id.will_be_search_photo).drawable }
        search.findViewById<android.view.View>(R.id.search_button).performClick()
        // The search goes through the server, so the results destination is awaited rather than
        // checked once.
        await { nav(activity).currentDestination?.id?.takeIf { it == R.id.searchResultFrag } }
    }

    @Test
    fun returningHomeLeavesOneObserverOfEachGalleryChange() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = launch()
        // Two round trips to settings and back re-create the home view twice.
        repeat(2) {
            nav(activity).navigate(R.id.settingsFragment)
            idle()
            nav(activity).popBackStack()
            idle()
        }
        val home = host(activity).childFragmentManager.primaryNavigationFragment!!
        // Clears earlier log lines so only the reaction to this one value is counted.
        ShadowLog.clear()
        // Setting count on the home screen's view model notifies its observers. With exactly one
        // observer, "cursor index : 4242" is logged once.
        ViewModelProvider(home).get(GalleryViewModel::class.java).count.value = 4242
        assertEquals(1, ShadowLog.getLogsForTag("Images").count { it.msg == "cursor index : 4242" })
    }

    @Test
    fun aPickedImageOpensTheSearch() {
        val activity = launch()
        click(activity, R.id.gallery_cl)
        // gallery_cl starts a chooser, and the actual pick intent is carried in the chooser's
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        val pick = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)

        val picked = Uri.parse("content://media/external/images/media/42")
        // receiveResult matches the started intent and hands back the picked URI as data.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        assertSearchOpened(activity, picked.toString())
    }

    @Test
    fun aCameraPhotoOpensTheSearch() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Registers a camera activity so the capture intent resolves and the app can start it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val activity = launch()
        click(activity, R.id.camera_cl)
        val capture = shadowOf(activity).nextStartedActivityForResult
        // The app supplies a file-provider URI for the photo, and that same URI becomes the
        // search's imageUri.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.zalrirel.zenvilin.fileprovider", output.authority)

        // The result has no data, so the search can only take the photo from the EXTRA_OUTPUT URI.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        idle()
        assertSearchOpened(activity, output.toString())
    }

    /** The backend's user for an account (the same one the app's sign-up gets). */
    private fun backendUser(function: String, token: String, accountKey: String, account: String): JSONObject {
        // Uses the app's own db_request_url string, so it reaches the same server the sign-up
        // called.
        val conn = URL(app.getString(R.string.db_request_url)).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use {
            // token names the token field and gets "t" as its value, e.g. "vk_token" to "t".
            // accountKey and account pick out the user.
            it.write(JSONObject(mapOf("function" to function, token to "t", accountKey to account)).toString().toByteArray())
        }
        return JSONObject(conn.inputStream.reader().readText())
    }

    /** Opens UserNotFoundDialog from the previous-searches entry (no user yet) and taps one of its buttons. */
    private fun signInFromUserNotFound(activity: MainActivity, google: Boolean): Intent {
        // userIdTag is still at its default here, so the previous-searches entry leads to
        // UserNotFoundDialog.
        click(activity, R.id.previous_cl)
        assertEquals(R.id.userNotFoundDialog, nav(activity).currentDestination?.id)
        // single() fails the test if no such dialog, or more than one, is attached.
        val dialog = host(activity).childFragmentManager.fragments.filterIsInstance<UserNotFoundDialog>().single()
        (if (google) dialog.log_in_with_google else dialog.log_in_with_vk).performClick()
        idle()
        // Returns the sign-in intent the button started, so the test can answer it.
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    private fun assertStoredUser(expected: JSONObject) {
        // The id is written only after the backend answers; "0" is the first-run default.
        val userId = await { prefs.readValue(prefs.userIdTag).value.takeIf { it != "0" } }
        assertEquals(expected.getString("user_id"), userId)
        assertEquals(expected.getString("token"), prefs.readValue(prefs.userTokenTag).value)
    }

    @Test
    fun googleSignInFromUserNotFoundStoresTheBackendsUser() {
        Backend.start()
        val activity = launch()
        // A per-run account makes each run ask the backend for a new user.
        val account = "google-${System.nanoTime()}"
        val signIn = signInFromUserNotFound(activity, google = true)
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
            Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount(account, "id-token", "a@b.c")))
        assertStoredUser(backendUser("create_user_with_google", "token", "google_user_id", account))
    }

    @Test
    fun vkSignInFromUserNotFoundStoresTheBackendsUser() {
        Backend.start()
        val activity = launch()
        // The modulo keeps the id to at most nine digits.
        val vkId = (System.nanoTime() % 1_000_000_000).toString()
        val signIn = signInFromUserNotFound(activity, google = false)
        assertEquals(VK.ACTION_AUTH, signIn.action)
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
            Intent().putExtra("access_token", "vk-token").putExtra("user_id", vkId))
        assertStoredUser(backendUser("create_user_with_vk", "vk_token", "vk_profile_id", vkId))
    }

    @Test
    fun failedSignInsFromUserNotFoundShowTheScreenAgainWithTheErrorDialog() {
        Backend.start()
        val activity = launch()
        val host = activity.findViewById<android.view.View>(R.id.main_activity_host)
        // An empty Intent holds no Google account, so the sign-in fails and the app navigates to
        // generalError.
        shadowOf(activity).receiveResult(signInFromUserNotFound(activity, google = true), Activity.RESULT_OK, Intent())
        idle()
        assertEquals(R.id.generalError, nav(activity).currentDestination?.id)
        // The nav host stays visible after the failure.
        assertEquals(android.view.View.VISIBLE, host.visibility)

        // Pops back to main_fragment and keeps it, so previous_cl can be clicked again.
        nav(activity).popBackStack(R.id.main_fragment, false)
        idle()
        // the backend refuses an empty VK token
        shadowOf(activity).receiveResult(signInFromUserNotFound(activity, google = false), Activity.RESULT_OK,
            Intent().putExtra("access_token", "").putExtra("user_id", "77"))
        // Awaited because the refusal comes back from the server.
        await { nav(activity).currentDestination?.id?.takeIf { it == R.id.generalError } }
        assertEquals(android.view.View.VISIBLE, host.visibility)
    }

    @Test
    fun previousSearchesAndTitleAreGatedByTheSubscription() {
        // A non-default user id sends previous_cl to the premium dialog instead of
        // UserNotFoundDialog.
        prefs.saveString(prefs.userIdTag, "7")
        var activity = launch()
        click(activity, R.id.previous_cl)
        assertEquals(R.id.previousSearchPremiumDialogue, nav(activity).currentDestination?.id)
        val dialog = host(activity).childFragmentManager.fragments.last() as DialogFragment
        // The dialog's OK button leads to the Pro screen, which Destinations opens as a blank
        // Fragment.
        dialog.requireView().findViewById<android.view.View>(R.id.error_ok_button).performClick()
        idle()
        assertEquals(R.id.proFrag, nav(activity).currentDestination?.id)

        // subscribedTag 1 together with an expiration date one day ahead counts as an active
        // subscription.
        prefs.saveInt(prefs.subscribedTag, 1)
        // unexpired, so the billing check on resume keeps the subscription
        prefs.saveString(prefs.expirationDateTag, "${System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)}")
        // A fresh launch reads the new prefs: the title becomes zenvilin_pro and previous_cl then
        // opens previousSearches.
        activity = launch()
        assertEquals(app.getString(R.string.zenvilin_pro), activity.findViewById<TextView>(R.id.main_toolbar_title).text)
        click(activity, R.id.previous_cl)
        assertEquals(R.id.previousSearches, nav(activity).currentDestination?.id)
    }

    @Test
    fun settingsOpenWithTheirThreeEntries() {
        val activity = launch()
        // click finds the home fragment's toolbar_title, not the activity's.
        click(activity, R.id.toolbar_title)
        assertEquals(R.id.settingsFragment, nav(activity).currentDestination?.id)
        val settings = host(activity).childFragmentManager.primaryNavigationFragment as SettingsFragment
        // The activity's own toolbar_title now shows the settings title.
        assertEquals(app.getString(R.string.settings), activity.findViewById<TextView>(R.id.toolbar_title).text)

        // The preference under the notifications_category key carries the version text as its
        // title.
        assertEquals("Version 1.3.4", settings.findPreference<Preference>("notifications_category")!!.title)

        settings.findPreference<Preference>("recommend")!!.performClick()
        // recommend starts a chooser that wraps an ACTION_SEND with share_motto as its text.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(app.getString(R.string.share_motto), share.getStringExtra(Intent.EXTRA_TEXT))

        settings.findPreference<Preference>("pro_key")!!.performClick()
        idle()
        assertEquals(R.id.proFrag, nav(activity).currentDestination?.id)
    }

    @Test
    fun fourRemindersAreScheduledAndOnePostsItsNotification() {
        launch()
        launch()
        val workManager = WorkManagerImpl.getInstance(app)
        val specs = workManager.workDatabase.workSpecDao()
        // the second launch cancelled the first one's reminders: four stay pending
        val days = listOf("first", "second", "third", "fourth").map { tag ->
            val info = WorkManager.getInstance(app).getWorkInfosByTag(tag).get().single { !it.state.isFinished }
            // initialDelay is kept in milliseconds and toDays truncates, e.g. 604800000 ms gives
            // 7.
            TimeUnit.MILLISECONDS.toDays(specs.getWorkSpec(info.id.toString())!!.initialDelay)
        }
        assertEquals(listOf(1L, 7L, 14L, 30L), days)

        val third = WorkManager.getInstance(app).getWorkInfosByTag("third").get().single { !it.state.isFinished }
        // startWork runs the third reminder at once through the synchronous executor instead of
        // after its delay.
        workManager.startWork(third.id.toString())
        idle()
        // The worker must post under id 1022; the !! fails the test if nothing was posted there.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(1022)!!
        // Posted on ZenviLinNotificationChannel, with text that begins with
        // long_time_notification_title.
        assertEquals("ZenviLinNotificationChannel", notification.channelId)
        assertTrue(shadowOf(notification).contentText.startsWith(app.getString(R.string.long_time_notification_title)))
    }

    @Test
    fun aWebExtraOpensItsLink() {
        // The "web" extra is expected to start an ACTION_VIEW for its URL as soon as MainActivity
        // launches.
        launch(Intent(app, MainActivity::class.java).putExtra("web", "https://example.org/news"))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/news", opened.dataString)
    }

    @Test
    fun theTokenAndAPushMessageAreLogged() {
        launch()
        // The launch logs a token beginning "local:" under the ZenviLinFirebase tag.
        assertTrue(ShadowLog.getLogsForTag("ZenviLinFirebase").any { it.msg.startsWith("Token : local:") })
        // Creates the messaging service and hands it the push as an Intent with its extras.
        Robolectric.buildService(MyFirebasseMessagingService::class.java, Intent().putExtra("from", "sender")
            .putExtra("offer", "pro").putExtra("gcm.notification.body", "Hello")).create().startCommand(0, 1)
        // The three lines appear in this order under FindFaceFirebase. Only "offer" counts as data
        // payload, while "from" and the notification body are reported separately.
        assertEquals(listOf("From: sender", "Message data payload: {offer=pro}", "Message Notification Body: Hello"),
            ShadowLog.getLogsForTag("FindFaceFirebase").map { it.msg })
    }

    @Test
    fun theUserStatusRequestReachesTheBackend() {
        Backend.start()
        // Creates the user on the backend first, so the stored id is one the server knows.
        val user = backendUser("create_user_with_vk", "vk_token", "vk_profile_id", "status-${System.nanoTime()}")
        prefs.saveString(prefs.userIdTag, user.getString("user_id"))
        // A known id with a spoilt token, so the backend refuses the status request.
        prefs.saveString(prefs.userTokenTag, user.getString("token") + "-spoilt")
        launch()
        // A single MainActivity launch leaves the open counter at 1.
        assertEquals(1, prefs.readValue(prefs.appOpenedTimesTag).parseValue())
        // The backend checks the stored id and token and refuses the spoilt token.
        val event = await { FirebaseAnalytics.getInstance(app).events.firstOrNull { it.name == "network_error" } }
        // The network_error event records the place of the failure and the HTTP status.
        assertEquals("UserProfileStatus", event.params.getString("place"))
        assertEquals("401", event.params.getString("error_network_response"))
    }
}
