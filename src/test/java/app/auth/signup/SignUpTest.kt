/*
 * Checks that Google and VK sign-ups against a freshly started backend report either a user id and
 * token or the HTTP status of the failure. Each helper creates a new Outcome, passes it to the
 * sign-up class as its UnlockCallback, starts the sign-up and returns the Outcome. The caller then
 * calls await on it and casts the result to a list or an Int.
 */
package app.auth.signup

import android.app.Activity
import app.auth.signup.BackendSupport.await
import backend.Backend
import billing.callback.UnlockCallback
import com.android.volley.VolleyError
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.vk.api.sdk.auth.VKAccessToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unlock.model.AuthProvider

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** What the sign-up reported: (status, user id, token, provider) or the error's status. */
    private class Outcome : UnlockCallback {
        var created: List<Any?>? = null
        var failed: Int? = null
        override fun onSignUpSucceeded(responseCode: Int?, userId: String, token: String, authProvider: AuthProvider) {
            created = listOf(responseCode, userId, token, authProvider)
        }
        // A null error or a missing network response leaves failed null, so await keeps waiting.
        override fun onSignUpFailed(error: VolleyError?) { failed = error?.networkResponse?.statusCode }
        // Returns the four-item list on success, or the Int status on failure; created is checked
        // first.
        fun await(): Any = await { created ?: failed }
    }

    @Before
    fun backend() = Backend.start()

    private fun google(account: GoogleSignInAccount) = Outcome().also { GoogleSignUp(activity, it).createUserWithGoogle(account) }
    private fun vk(params: Map<String, String>) = Outcome().also { VkSignUp(activity, it).createUserWithVk(VKAccessToken(params)) }

    @Test
    fun googleSignUpGivesUserIdAndTokenOnceAnAccount() {
        // The nanoTime suffix gives each run an account id the backend has not seen.
        val id = "g-${System.nanoTime()}"
        val first = google(GoogleSignInAccount(id, "id-token", "a@example.org")).await() as List<*>
        assertEquals(200, first[0])
        assertTrue((first[1] as String).toInt() > 0)
        assertEquals(AuthProvider.GOOGLE, first[3])
        // Signing up the same account again, even with another id token, gives an identical list:
        // the same user id and the same token.
        assertEquals(first, google(GoogleSignInAccount(id, "id-token-2", "a@example.org")).await())
        assertNotEquals(first[1], (google(GoogleSignInAccount("$id-other", "t", null)).await() as List<*>)[1])

        // A missing id token is refused with 401.
        assertEquals(401, google(GoogleSignInAccount(id, null, "a@example.org")).await())
    }

    @Test
    fun vkSignUpGivesUserIdAndToken() {
        // The modulo keeps the VK user id below one billion, and nanoTime keeps it fresh on each
        // run.
        val created = vk(mapOf("user_id" to "${System.nanoTime() % 1_000_000_000}", "access_token" to "vk-token")).await() as List<*>
        assertEquals(200, created[0])
        // The issued token is 32 characters long.
        assertEquals(32, (created[2] as String).length)
        assertEquals(AuthProvider.VK, created[3])

        // An empty access token is refused with 401.
        assertEquals(401, vk(mapOf("user_id" to "77", "access_token" to "")).await())
    }
}
