/*
 * Checks that SecurePrefs keeps values scrambled in the shared preferences file "newuserr" and
 * reads them back in plain form. Element 1 of each tag is the raw key in that file. The tests use
 * it to read the stored form, or to write one, directly.
 */
package app.userprefs

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurePrefsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val prefs = SecurePrefs(activity)

    @Test
    fun savedIntAndStringReadBackEncoded() {
        prefs.saveInt(prefs.searchCountTag, 42)
        prefs.saveString(prefs.userTokenTag, "tok-en_9Z")
        assertEquals(42, prefs.readValue(prefs.searchCountTag).parseValue())
        assertEquals("tok-en_9Z", prefs.readValue(prefs.userTokenTag).value)
        // Reads the raw stored string under the token's key to check its scrambled form.
        val stored = activity.getSharedPreferences("newuserr", 0).getString(prefs.userTokenTag[1], null)!!
        assertNotEquals("tok-en_9Z", stored)
        // The stored form differs from the saved text, starts with '%' and ends with '&'.
        assertEquals('%', stored[0])
        assertEquals('&', stored.last())
    }

    @Test
    fun scrambledTextIsReadBack() {
        val text = "Ünïcode & 100% sure"
        // Writing the output of TextScrambler.scramble straight into the file shows that readValue
        // unscrambles it, including non-ASCII letters, '&' and '%'.
        activity.getSharedPreferences("newuserr", 0).edit()
            .putString(prefs.vkProfileIdTag[1], TextScrambler().scramble(text)).commit()
        assertEquals(text, prefs.readValue(prefs.vkProfileIdTag).value)
    }

    @Test
    fun emptyAndNonNumericValues() {
        prefs.saveString(prefs.userIdTag, "")
        assertEquals("", prefs.readValue(prefs.userIdTag).value)
        // parseValue gives 0 both for an empty value and for a non-integer such as "1.5".
        assertEquals(0, prefs.readValue(prefs.userIdTag).parseValue())
        prefs.saveString(prefs.userIdTag, "1.5")
        assertEquals(0, prefs.readValue(prefs.userIdTag).parseValue())
    }
}
