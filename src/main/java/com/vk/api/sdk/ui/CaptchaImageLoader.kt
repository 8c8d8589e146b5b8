/*
 * Fetches and decodes the picture on the calling thread, then posts the view changes to the main
 * thread, because views may only be touched there.
 */
package com.vk.api.sdk.ui

import android.graphics.BitmapFactory
import android.view.View
import java.io.IOException
import java.net.URL

/**
 * Loads the captcha picture at url (the key_url extra) into the activity's image and hides its
 * progress bar. Runs on the network executor; no url, or a picture that can't be read, leaves the
 * progress bar showing.
 */
internal class CaptchaImageLoader(private val activity: VKCaptchaActivity, private val url: String?) : Runnable {
    override fun run() {
        // An IOException, including the MalformedURLException a bad url throws, and a stream that
        // BitmapFactory cannot decode both give null and an early return; use closes the stream in
        // every case.
        val bitmap = try {
            url?.let { URL(it).openStream().use(BitmapFactory::decodeStream) }
        } catch (e: IOException) {
            null
        } ?: return
        activity.runOnUiThread {
            activity.image.setImageBitmap(bitmap)
            activity.progress.visibility = View.GONE
        }
    }
}
