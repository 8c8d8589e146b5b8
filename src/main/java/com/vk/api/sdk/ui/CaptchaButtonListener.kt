/*
 * Handles the two buttons of the dialog shown by VKCaptchaActivity. The positive button stores the
 * typed text in the shared captchaKey, and the negative one clears it and sets the result to
 * cancelled. Both then call VKValidationLocker.signal() and finish the activity. The owner is cast
 * to VKCaptchaActivity, so any other owner throws ClassCastException.
 */
package com.vk.api.sdk.ui

import android.app.Activity
import android.content.DialogInterface

import com.vk.api.sdk.utils.VKValidationLocker

// buttonIndex 0 handles the positive button, 1 the negative one
internal class CaptchaButtonListener(private val buttonIndex: Int, private val owner: Any) :
    DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        when (buttonIndex) {
            0 -> {
                val activity = owner as VKCaptchaActivity
                // The key is written before signal(), so the value is already stored when the
                // signal goes out.
                VKCaptchaActivity.captchaKey = activity.input.text.toString()
                VKValidationLocker.signal()
                activity.finish()
            }
            1 -> {
                val activity = owner as VKCaptchaActivity
                VKCaptchaActivity.captchaKey = null
                VKValidationLocker.signal()
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
            else -> throw NullPointerException()
        }
    }
}
