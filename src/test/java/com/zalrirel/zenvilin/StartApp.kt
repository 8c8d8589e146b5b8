/*
 * Runs as a JUnit test only to record the app's first screen. With Backend started, it launches
 * SplashScreenActivity under Robolectric, follows the intent the splash started, makes that
 * activity visible and lets its looper run. It then walks the decor view tree to collect the
 * visible texts and, when possible, renders the view to a PNG. Both go into the folder named by
 * start.out.
 */
package com.zalrirel.zenvilin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.zalrirel.zenvilin.activities.SplashScreenActivity
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The start command (scripts/start.sh), not a test: runs only when -Dstart.out names a folder. Launches
 * SplashScreenActivity as a first launch, then the screen it opens, and writes that screen's texts to
 * screen.txt and, when Robolectric draws natively (-Drobolectric.graphicsMode=NATIVE), a screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val out = System.getProperty("start.out")
        // Without start.out the test is reported as skipped rather than failed, so ordinary test
        // runs pass over it.
        assumeTrue(out != null)
        Backend.start()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // The splash decides the next screen, so its class name is taken from the intent it
        // started rather than assumed.
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(next.component!!.className) as Class<Activity>
        // Built with that same intent, so its extras reach the screen as they would on a device.
        val screen = Robolectric.buildActivity(screenClass, next).setup().visible().get()
        // Each of the twenty rounds advances the main looper by 100 ms, 2 s of looper time in all,
        // and sleeps 50 ms of real time so other threads can post their results back.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

        val root = screen.window.decorView
        // The first line names the screen and its opener, e.g. "OpeningFirstTimeActivity (opened
        // by SplashScreenActivity)".
        val report = StringBuilder("${screenClass.simpleName} (opened by ${splash.javaClass.simpleName})\n")
        texts(root, report)
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            // Sized from the decor view as laid out after visible().
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File(out, "screen.png")
            // PNG is lossless, so the quality value 100 has no effect on the output.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            report.append("PNG: ${png.absolutePath} (${root.width}x${root.height})\n")
        } else {
            report.append("PNG: none (Robolectric's native graphics is not available on this machine)\n")
        }
        // Replaces any screen.txt left by an earlier run.
        File(out, "screen.txt").writeText(report.toString())
    }

    /** The texts of the views shown on screen, in layout order. */
    private fun texts(view: View, report: StringBuilder) {
        // Prunes whole subtrees: when a parent is hidden or clipped off screen, none of its
        // children are listed.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        // Blank texts are skipped. Each line names the view class, e.g. a Button showing OK gives
        // "  Button: OK".
        if (view is TextView && view.text.isNotBlank()) report.append("  ${view.javaClass.simpleName}: ${view.text}\n")
        // Children are visited in index order, which sets the order of the report lines.
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), report)
    }
}
