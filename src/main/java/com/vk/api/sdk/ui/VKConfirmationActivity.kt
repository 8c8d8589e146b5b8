/*
 * Shows an OK/Cancel dialog titled vk_confirm, with the text from the "key_message" extra. The
 * choice is recorded in the static confirmed flag, and back or a touch outside counts as false.
 * Every close path calls VKValidationLocker.signal().
 */
package com.vk.api.sdk.ui

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.widget.FrameLayout

import com.vk.api.sdk.utils.VKValidationLocker

import com.zalrirel.zenvilin.R

class VKConfirmationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        setContentView(FrameLayout(this))

        AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(R.string.vk_confirm)
            .setMessage(getIntent().getStringExtra("key_message"))
            .setPositiveButton(android.R.string.ok, ConfirmButtonListener(0, this))
            .setNegativeButton(android.R.string.cancel, ConfirmButtonListener(1, this))
            .setOnCancelListener {
                confirmed = false
                finish()
            }
            .show()
    }

    override fun finish() {
        super.finish()
        // signal() runs here and again in onDestroy, so a normal close calls it twice.
        VKValidationLocker.signal()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        VKValidationLocker.signal()
    }

    companion object {
        /**
         * Static, so it holds the last answer across launches and starts as false.
         */
        var confirmed = false
    }
}
