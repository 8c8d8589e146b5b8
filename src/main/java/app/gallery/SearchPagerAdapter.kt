/*
 * Supplies the three onboarding pages to a ViewPager2, creating a new fragment each time the pager
 * asks for one.
 */
package app.gallery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zalrirel.zenvilin.opening_first_time.LogInFragment
import com.zalrirel.zenvilin.opening_first_time.ProfileSearchFragment
import com.zalrirel.zenvilin.opening_first_time.WelcomeFragment

class SearchPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {



    /**
     * Fixed at 3 to match createFragment, where every position above 1 falls through to
     * LogInFragment.
     */
    override fun getItemCount(): Int {
        return 3
    }

    /** The onboarding pages in order: Welcome, Profile search, Log in. */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> WelcomeFragment()
        1 -> ProfileSearchFragment()
        else -> LogInFragment()
    }

}
