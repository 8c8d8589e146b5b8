/*
 * Shared helpers for tests that talk to the local Backend over HTTP. signIn creates an account and
 * stores the credentials that the app's requests read, so it must run before any request. await
 * pumps the main looper until a callback has fired. photoOf turns a sample face into the encoded
 * JPEG that the face requests expect.
 */
package app.auth.signup

import android.app.Activity
import android.os.Looper
import android.util.Base64
import app.userprefs.SecurePrefs
import backend.Backend
import com.zalrirel.zenvilin.R
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/** Test helpers: the running backend replacement, a signed-in user, waiting for Volley's answer. */
object BackendSupport {
    /**
     * Read once, when the object is first used, from the test classpath.
     */
    val sample = JSONObject(Backend::class.java.getResource("/backend/sample-data.json")!!.readText())

    /** Signs a new VK account up straight with the backend and stores its user id and token. */
    fun signIn(activity: Activity, account: String = "vk-${System.nanoTime()}"): SecurePrefs {
        Backend.start()
        // Posts over HttpURLConnection instead of Volley, so the account exists before signIn
        // returns.
        val conn = URL(activity.getString(R.string.db_request_url)).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use {
            it.write(JSONObject(mapOf("function" to "create_user_with_vk", "vk_token" to "t", "vk_profile_id" to account))
                .toString().toByteArray())
        }
        val answer = JSONObject(conn.inputStream.reader().readText())
        val prefs = SecurePrefs(activity)
        prefs.saveString(prefs.userIdTag, answer.getString("user_id"))
        prefs.saveString(prefs.userTokenTag, answer.getString("token"))
        prefs.saveInt(prefs.subscribedTag, 0)
        return prefs
    }

    /** Runs the main looper, where Volley delivers, until [value] gives non-null (30 s at most). */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            // Volley posts its callbacks to the main looper, which Robolectric does not run on its
            // own; idle runs whatever is queued.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("no answer within 30 s")
    }

    /** A JPEG photo, Base64 as the app sends it, of a sample profile's (or source's) face. */
    fun photoOf(faceHex: String, width: Int = 320, height: Int = 256): String {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val side = minOf(width, height)
        for (y in 0 until height) for (x in 0 until width) {
            // The face is an 8×8 grid of two-hex-digit levels stretched over the centred square.
            // At 320×256 the square is 256 wide and starts at x=32. x=0 clamps to column 0, and
            // x=319 clamps to 255, giving column 7. y=128 gives row 4, so that pixel reads the
            // digits at (4*8+cx)*2.
            val cx = (x - (width - side) / 2).coerceIn(0, side - 1) * 8 / side
            val cy = (y - (height - side) / 2).coerceIn(0, side - 1) * 8 / side
            val g = faceHex.substring((cy * 8 + cx) * 2, (cy * 8 + cx) * 2 + 2).toInt(16)
            // The same level in red, green and blue makes a grey pixel.
            image.setRGB(x, y, g shl 16 or (g shl 8) or g)
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "jpg", out)
        // Base64.DEFAULT breaks the output into lines of 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
    }

    fun profileFace(index: Int): String = sample.getJSONArray("profiles").getJSONObject(index).getString("face")
}
