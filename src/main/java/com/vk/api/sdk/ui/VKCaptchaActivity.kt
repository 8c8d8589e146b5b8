/*
 * Shows a captcha dialog built in code: an image slot with a progress bar under it, and a
 * single-line text field. The image address comes from the "key_url" extra. CaptchaImageLoader,
 * which gets this activity, runs on VKScheduler.networkExecutor. The answer leaves through the
 * static captchaKey, where null means cancelled. Every way out of the dialog calls
 * VKValidationLocker.signal().
 */
package com.vk.api.sdk.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.res.Resources
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.vk.api.sdk.VKScheduler
import com.vk.api.sdk.utils.VKValidationLocker

import com.zalrirel.zenvilin.R

import kotlin.math.ceil
import kotlin.math.max

class VKCaptchaActivity : Activity() {
    /**
     * These are public so that helpers holding the activity can reach the views;
     * CaptchaButtonListener reads input.
     */
    lateinit var input: EditText
    lateinit var image: ImageView
    lateinit var progress: ProgressBar

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        setContentView(FrameLayout(this))
        val layout = LinearLayout(this)
        // 12 dp rounded up to whole pixels. For example, density 2.625 gives 31.5, which becomes
        // 32 px.
        val marginLR = ceil((12 * Resources.getSystem().displayMetrics.density).toDouble())
            .toInt()
        // Density is clamped to at least 1 and the result is truncated. Density 0.75 gives 130 px,
        // and density 2 gives 260 px.
        val imageWidth = (130.0f * max(
            1.0f,
            Resources.getSystem().displayMetrics.density
        )).toInt()
        val imageHeight = (50.0f * max(
            1.0f,
            Resources.getSystem().displayMetrics.density
        )).toInt()
        layout.setPadding(marginLR, marginLR, marginLR, marginLR)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        // The holder stacks the centred progress bar and the image. The image is added second, so
        // it draws on top.
        val imgHolder = FrameLayout(this)
        val holderLPs = LinearLayout.LayoutParams(imageWidth, imageHeight)
        holderLPs.bottomMargin = marginLR
        imgHolder.layoutParams = holderLPs
        progress = ProgressBar(this)
        val progressLPs = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        progressLPs.gravity = Gravity.CENTER
        progress.layoutParams = progressLPs
        imgHolder.addView(progress)
        image = ImageView(this)
        val imageLPs =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageLPs.gravity = Gravity.CENTER
        image.layoutParams = imageLPs
        imgHolder.addView(image)
        layout.addView(imgHolder)
        input = EditText(this)
        // The field uses the text-variation flag and is given the image's width.
        input.inputType = InputType.TYPE_TEXT_VARIATION_FILTER
        input.isSingleLine = true
        val inputLPs = LinearLayout.LayoutParams(
            imageWidth,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        input.layoutParams = inputLPs
        layout.addView(input)
        // The cancel listener handles back or a touch outside the dialog and acts like the
        // negative button: it clears the key, signals, and ends with RESULT_CANCELED.
        AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setView(layout)
            .setTitle(R.string.vk_captcha_hint)
            .setPositiveButton(android.R.string.ok, CaptchaButtonListener(0, this))
            .setNegativeButton(android.R.string.cancel, CaptchaButtonListener(1, this))
            .setOnCancelListener {
                captchaKey = null
                VKValidationLocker.signal()
                setResult(RESULT_CANCELED)
                finish()
            }
            .show()
        input.requestFocus()
        // A missing extra gives null, which is passed to the loader unchanged.
        val captchaUrl: String? = intent.getStringExtra("key_url")
        VKScheduler.networkExecutor.submit(CaptchaImageLoader(this, captchaUrl))
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Signals again on destroy, so the locker is released even if the activity dies without a
     * button press. After a button press, signal() therefore runs twice.
     */
    override fun onDestroy() {
        VKValidationLocker.signal()
        super.onDestroy()
    }

    companion object {
        /**
         * Static and shared by every launch, so it keeps the last answer until it is overwritten.
         */
        var captchaKey: String? = null
    }
}
