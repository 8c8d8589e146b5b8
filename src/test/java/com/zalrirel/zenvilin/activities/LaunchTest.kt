/*
 * Drives the launch and sign-in flow under Robolectric. launch builds SplashScreenActivity the way
 * the launcher does and returns the intent it started. logInPage feeds that intent to
 * OpeningFirstTimeActivity and clicks through to the Log in page, and signIn taps a login dialog
 * button and answers the activity it started for a result. The sign-in tests then ask the Backend
 * HTTP server for the account the app should have created and compare its user_id and token with
 * SecurePrefs. An idle call follows each click so fragments and dialogs are in place before the
 * next step.
 */
package com.zalrirel.zenvilin.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import app.auth.signup.BackendSupport.await
import app.userprefs.SecurePrefs
import backend.Backend
import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.vk.api.sdk.VK
import com.zalrirel.zenvilin.DialogFragments.GeneralError
import com.zalrirel.zenvilin.DialogFragments.LogInDialogue
import com.zalrirel.zenvilin.DialogFragments.ServerMainteneanceDialog
import com.zalrirel.zenvilin.DialogFragments.TimeOutDialogue
import com.zalrirel.zenvilin.DialogFragments.UserRegisterSuccess
import com.zalrirel.zenvilin.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * Advances the paused main looper by one second, so delayed page moves and dialog transactions
     * run too, not only tasks already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Launches the app as the launcher does: the splash screen and the intent it started. */
    private fun launch(extras: Bundle = Bundle()): Pair<SplashScreenActivity, Intent> {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras)).setup().get()
        // nextStartedActivity removes the intent from the shadow's queue, so each launch returns
        // only the intent its own splash started.
        return splash to shadowOf(splash).nextStartedActivity
    }

    /** A first launch's onboarding, moved on to its Log in page by the page buttons. */
    private fun logInPage(): OpeningFirstTimeActivity {
        // Uses the splash's intent, so that splash has already written the first-run prefs.
        val screen = Robolectric.buildActivity(OpeningFirstTimeActivity::class.java, launch().second).setup().get()
        screen.findViewById<Button>(R.id.oft_welcome_fragment_button).performClick()
        idle()
        screen.findViewById<Button>(R.id.oft_cards_button_profile_search).performClick()
        idle()
        return screen
    }

    /** Taps Log in, then the dialog's [button]; answers the sign-in screen it opened with [result]. */
    private fun signIn(screen: OpeningFirstTimeActivity, button: (LogInDialogue) -> Button, code: Int, result: Intent) {
        screen.findViewById<Button>(R.id.login_button).performClick()
        idle()
        // The dialog is shown under the tag "dialog". The cast fails the test if another fragment
        // holds that tag.
        button(screen.supportFragmentManager.findFragmentByTag("dialog") as LogInDialogue).performClick()
        idle()
        val request = shadowOf(screen).nextStartedActivityForResult
        // Checks that the screen started the provider's sign-in with the expected code before
        // answering it: 1308 for Google and VK.AUTH_CODE for VK in these tests.
        assertEquals(code, request.requestCode)
        // Delivers RESULT_OK with result as the data, as the sign-in screen would.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /** The user id and token that the backend replacement keeps for an account. */
    private fun backendUser(vararg fields: Pair<String, String>): JSONObject {
        // Posts to the Backend's /api/db endpoint on the loopback address, sending the same
        // account fields the app sent.
        val conn = URL("http://127.0.0.1:${Backend.PORT}/api/db").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        // Each pair becomes a JSON key, e.g. "function" to "create_user_with_vk" gives
        // {"function":"create_user_with_vk",...}.
        conn.outputStream.use { it.write(JSONObject(mapOf(*fields)).toString().toByteArray()) }
        return JSONObject(conn.inputStream.reader().readText())
    }

    private fun assertStored(screen: Activity, account: JSONObject) {
        val prefs = SecurePrefs(screen)
        // The id is stored only after the backend answers, so await polls until it differs from
        // the default "0". The token is read after that point.
        assertEquals(account.getString("user_id"), await { prefs.readValue(prefs.userIdTag).value.takeIf { it != "0" } })
        assertEquals(account.getString("token"), prefs.readValue(prefs.userTokenTag).value)
    }

    @Test
    fun firstLaunchWritesTheEncodedDefaultsAndOpensOnboarding() {
        val (splash, next) = launch()
        val prefs = SecurePrefs(splash)
        // Reads the raw value under element 1 of the tag array in the "newuserr" file. It must
        // differ from the plain text that readValue returns, which shows the value is stored
        // encoded.
        val stored = splash.getSharedPreferences("newuserr", Context.MODE_PRIVATE).getString(prefs.subscriptionStatusTag[1], null)
        assertNotEquals("not_subscribed", stored)
        assertEquals("not_subscribed", prefs.readValue(prefs.subscriptionStatusTag).value)
        assertEquals(-1, prefs.readValue(prefs.lastReadFromStoreTag).parseValue())
        assertEquals("0", prefs.readValue(prefs.userIdTag).value)
        assertEquals(OpeningFirstTimeActivity::class.java.name, next.component?.className)
        // The splash finishes itself after starting the next screen.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun pageButtonsMoveThePagerAndSkipOpensMainActivity() {
        val screen = logInPage()
        // Two page-button clicks move the pager from page 0 to page 2, the Log in page.
        assertEquals(2, screen.getViewPager().currentItem)
        screen.findViewById<Button>(R.id.oft_log_in_skip).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun secondLaunchGoesStraightToMainActivityWithTheExtras() {
        // Runs a first launch up to its Log in page, so the next launch counts as a second one.
        logInPage()
        // Extras put on the launcher intent are expected unchanged on MainActivity's intent.
        val (_, next) = launch(Bundle().apply { putString("link", "https://example.org") })
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("https://example.org", next.getStringExtra("link"))
    }

    @Test
    fun googleSignInStoresTheUserIdAndTokenFromTheBackend() {
        Backend.start()
        val screen = logInPage()
        // A fresh id per run keeps this account apart from accounts made in earlier runs.
        val id = "g-${System.nanoTime()}"
        signIn(screen, { it.logInWithGoogle }, 1308,
            Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount(id, "id-token", "a@example.org")))
        assertStored(screen, backendUser("function" to "create_user_with_google", "token" to "id-token", "google_user_id" to id))
        assertTrue(screen.supportFragmentManager.findFragmentByTag("dialog") is UserRegisterSuccess)
    }

    @Test
    fun vkSignInStoresTheUserIdAndTokenFromTheBackend() {
        Backend.start()
        val screen = logInPage()
        // The modulo keeps at most nine digits, e.g. 12345678901234 gives 678901234.
        val id = "${System.nanoTime() % 1_000_000_000}"
        signIn(screen, { it.logInWithVK }, VK.AUTH_CODE, Intent().putExtra("access_token", "vk-token").putExtra("user_id", id))
        assertStored(screen, backendUser("function" to "create_user_with_vk", "vk_token" to "vk-token", "vk_profile_id" to id))
    }

    @Test
    fun failedSignInsShowTheMatchingDialog() {
        Backend.start()
        val screen = logInPage()
        val fragments = screen.supportFragmentManager
        // An empty result Intent carries no account, so Google sign-in fails and GeneralError is
        // shown under "dialog".
        signIn(screen, { it.logInWithGoogle }, 1308, Intent())
        idle()
        assertTrue(fragments.findFragmentByTag("dialog") is GeneralError)
        // The pager stays visible after a failure, so the onboarding page is still shown.
        assertEquals(View.VISIBLE, screen.getViewPager().visibility)

        // The empty VK token is refused by the backend, and the error arrives later, so the test
        // awaits the "general_error" tag instead of idling once.
        signIn(screen, { it.logInWithVK }, VK.AUTH_CODE, Intent().putExtra("access_token", "").putExtra("user_id", "77"))
        await { fragments.findFragmentByTag("general_error") }
        assertEquals(View.VISIBLE, screen.getViewPager().visibility)

        // Calls the failure handler directly with a status code: 503 must show the maintenance
        // dialog and 504 the time-out dialog, each under its own tag.
        screen.onSignUpFailed(VolleyError(NetworkResponse(503, ByteArray(0), false, 0, emptyList())))
        screen.onSignUpFailed(VolleyError(NetworkResponse(504, ByteArray(0), false, 0, emptyList())))
        idle()
        assertTrue(fragments.findFragmentByTag("server_mainteneance") is ServerMainteneanceDialog)
        assertTrue(fragments.findFragmentByTag("time_out") is TimeOutDialogue)
    }
}
