/*
 * Drives two activities that show a dialog and checks the static answers they leave behind. open
 * builds an activity through its full setup and takes the newest AlertDialog, which works because
 * each activity shows its dialog during setup. press clicks a dialog button and then idles the
 * main looper, so queued effects such as finishing run before the assertions. Each test resets the
 * static answer first, because it outlives the activity instance that set it.
 */
package com.vk.api.sdk.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class VKPromptsTest {

    private fun <T : Activity> open(type: Class<T>): Pair<T, AlertDialog> {
        val activity = Robolectric.buildActivity(type).setup().get()
        return activity to ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun captchaStoresTheTypedKeyOnOk() {
        VKCaptchaActivity.captchaKey = null
        val (activity, dialog) = open(VKCaptchaActivity::class.java)
        activity.input.setText("x7kq")
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals("x7kq", VKCaptchaActivity.captchaKey)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun captchaClearsTheKeyOnCancelOrBack() {
        // Both dismissal paths run in one test: false presses the negative button and true cancels
        // as the back key would. The key is reset to "old" on each pass, so a null proves that
        // this pass cleared it.
        for (back in listOf(false, true)) {
            VKCaptchaActivity.captchaKey = "old"
            val (activity, dialog) = open(VKCaptchaActivity::class.java)
            activity.input.setText("typed")
            if (back) dialog.cancel() else press(dialog, DialogInterface.BUTTON_NEGATIVE)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(VKCaptchaActivity.captchaKey)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun confirmationSetsItsAnswer() {
        VKConfirmationActivity.confirmed = false
        val (yes, yesDialog) = open(VKConfirmationActivity::class.java)
        press(yesDialog, DialogInterface.BUTTON_POSITIVE)
        assertTrue(VKConfirmationActivity.confirmed)
        assertTrue(yes.isFinishing)

        val (no, noDialog) = open(VKConfirmationActivity::class.java)
        noDialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(VKConfirmationActivity.confirmed)
        assertTrue(no.isFinishing)
    }
}
