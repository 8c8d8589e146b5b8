/*
 * Advances a ViewPager2 by one page on each run, wrapping past the last page, and reposts itself
 * so paging repeats every delayMs.
 */
package app.zenvilin.search

import android.os.Handler
import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref

// Runnable that advances the ViewPager and reschedules itself
class AutoScrollTask(
    private val viewPager : ViewPager2,
    private val index     : Ref.IntRef,
    private val handler   : Handler,
    private val delayMs   : Long
) : Runnable {
    override fun run() {
        val count = viewPager.adapter?.itemCount ?: 0
        // With index 5 and 3 pages, page 2 is shown and the shared counter becomes 6.
        viewPager.setCurrentItem(index.element++ % (count), true)
        handler.postDelayed(this, delayMs)
    }
}
