/*
 * Handles the OK and Cancel buttons of VKConfirmationActivity's dialog. Each one writes true or
 * false to the shared confirmed flag and then finishes the owner, which must be a
 * VKConfirmationActivity or the cast throws.
 */
package com.vk.api.sdk.ui

import android.content.DialogInterface

// buttonIndex 0 handles the positive button, 1 the negative one
internal class ConfirmButtonListener(private val buttonIndex: Int, private val owner: Any) :
    DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        when (buttonIndex) {
            0 -> {
                VKConfirmationActivity.confirmed = true
                (owner as VKConfirmationActivity).finish()
            }
            1 -> {
                VKConfirmationActivity.confirmed = false
                (owner as VKConfirmationActivity).finish()
            }
            else -> throw NullPointerException()
        }
    }
}
