/*
 * The profile-search page of the first-run pager. It loads its illustration with Glide and moves
 * the host's pager forward one page when its button is tapped.
 */
package com.zalrirel.zenvilin.opening_first_time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.OpeningFirstTimeActivity

class ProfileSearchFragment : Fragment() {

    override fun onStart() {
        super.onStart()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_profile_search, container, false)

        val image = view.findViewById<ImageView>(R.id.imageView)

        Glide.with(this@ProfileSearchFragment).load(R.drawable.ic_profile_search).into(image)

        val button = view.findViewById<Button>(R.id.oft_cards_button_profile_search)

        // Reads the current page at click time and scrolls smoothly to the next one. The fragment
        // must be attached to an OpeningFirstTimeActivity, or the cast fails.
        button.setOnClickListener {
            ((activity as OpeningFirstTimeActivity).getViewPager()).setCurrentItem(((activity as OpeningFirstTimeActivity).getViewPager()).currentItem + 1, true)
        }

        return view

    }


}
