/*
 * Checks ActivityBundleLogger. Registered as activity lifecycle callbacks, it captures the state
 * an activity and its fragments save and writes it through a LogcatLogger under the tag SizeTree.
 * runActivity takes a FragmentActivity holding one fragment with arguments through the full
 * lifecycle, including a state save. logs reads back what ShadowLog captured for the tag as level
 * and message pairs.
 */
package app.billing.sizetree

import android.app.Activity
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BundleLoggerTest {
    private fun runActivity(logger: ActivityBundleLogger) {
        // The logger is registered on the application before the activity is built, so it sees the
        // whole lifecycle.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(logger)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = Fragment().apply { arguments = Bundle().apply { putString("imageUri", "content://x/1") } }
        // commitNow attaches the fragment at once, so it is part of the state the activity saves.
        controller.get().supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // The saveInstanceState call produces the output; the stop and destroy around it are what
        // flush it to the log.
        controller.pause().stop().saveInstanceState(Bundle()).destroy()
    }

    private fun logs() = ShadowLog.getLogsForTag("SizeTree").map { it.type to it.msg }

    @Test
    fun registeredLoggerLogsActivityAndFragmentStateWithBreakdown() {
        val logger = ActivityBundleLogger(TooLargeBundleFormatter(), LogcatLogger(Log.DEBUG, "SizeTree"), true)
        // Enabling here turns on the activity part, which the other test shows is off by default.
        logger.enabled = true
        runActivity(logger)
        val messages = logs()
        // once each: a stop or destroy after the save flushes it
        assertEquals(2, messages.size)
        assertTrue(messages.all { it.first == Log.DEBUG })
        // The activity message holds a breakdown that starts after the phrase "when serialized as
        // a Parcel".
        val activity = messages.single { it.second.startsWith("FragmentActivity.onSaveInstanceState wrote: ") }.second
        assertTrue(activity, activity.contains("when serialized as a Parcel\n* "))
        val fragment = messages.single { it.second.startsWith("Fragment.onSaveInstanceState wrote: ") }.second
        // The fragment message lists its arguments, down to the imageUri key.
        assertTrue(fragment, fragment.contains("\n* fragment arguments = ") && fragment.contains("* imageUri = "))
    }

    @Test
    fun disabledActivityLoggerAndFailingFormatter() {
        // the activity logger starts disabled: only the fragment's state is captured
        val failing = object : BundleFormatter {
            // Throws for the fragment. formatActivity is never reached because the activity part
            // is disabled.
            override fun formatFragment(fm: FragmentManager, fragment: Fragment, outState: Bundle): String =
                throw IllegalStateException("too big")
            override fun formatActivity(activity: Activity, outState: Bundle): String = error("not reached")
        }
        runActivity(ActivityBundleLogger(failing, LogcatLogger(Log.INFO, "SizeTree"), true))
        // a formatter failure goes to logError, at warning level
        assertEquals(listOf(Log.WARN to "too big"), logs())
    }
}
