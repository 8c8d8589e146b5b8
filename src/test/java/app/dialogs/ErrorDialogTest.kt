/*
 * Checks both buttons of ErrorDialog shown over a bare activity. The OK button opens the store
 * subscription page for the dialog's SKU and package and then dismisses the dialog; the close icon
 * only dismisses it. Robolectric's activity shadow records started intents, so nextStartedActivity
 * shows what each click launched.
 */
package app.dialogs

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import com.zalrirel.zenvilin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ErrorDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun goToStoreOpensTheSubscriptionOfItsSkuAndCloses() {
        val dialog = ErrorDialog(activity, "pro_monthly").apply { show() }
        dialog.findViewById<Button>(R.id.error_ok_button).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The URL carries the SKU passed to the constructor, followed by the activity's package
        // name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=pro_monthly&package=" + activity.packageName,
            intent.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun closeIconOnlyCloses() {
        val dialog = ErrorDialog(activity, "pro_monthly").apply { show() }
        dialog.findViewById<ImageView>(R.id.error_close_icon).performClick()
        // Null means the click started no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(dialog.isShowing)
    }
}
