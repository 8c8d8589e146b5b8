package app.gallery

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class SearchPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {



    /**
     * The pager always has exactly three pages.
     */
    override fun getItemCount(): Int {
        return 3
    }

}
