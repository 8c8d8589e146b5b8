/*
 * The welcome page of the first-run pager. It shows its illustration through Glide, and its button
 * moves the host's pager to the next page.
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

class WelcomeFragment : Fragment() {

    override fun onStart() {
        super.onStart()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.welcome_fragment, container, false)

        val button = view.findViewById<Button>(R.id.oft_welcome_fragment_button)

        val image = view.findViewById<ImageView>(R.id.imageView)

        Glide.with(this@WelcomeFragment).load(R.drawable.ic_welcome).into(image)

        // The page index is read when the button is clicked, so going from page 0 scrolls to page
        // 1. The host must be an OpeningFirstTimeActivity.
        button.setOnClickListener {
            ((activity as OpeningFirstTimeActivity).getViewPager()).setCurrentItem(((activity as OpeningFirstTimeActivity).getViewPager()).currentItem + 1, true)
        }

        return view

    }

}
