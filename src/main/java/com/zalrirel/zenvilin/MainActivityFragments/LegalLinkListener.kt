/*
 * Opens one of two legal pages from a click, choosing the URL by the type code fixed at
 * construction and starting a view intent through the owning ProFrag.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zalrirel.zenvilin.R

class LegalLinkListener(private val type : Int, private val fragment: ProFrag) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Type 0 opens the privacy policy URL resource and type 1 the terms of use; any other code
        // makes every click throw a NullPointerException.
        when (type) {
            0 -> {
                val intent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(fragment.getString(R.string.privacy_policy_url))
                    )
                fragment.startActivity(intent)
            }
            1 -> {
                val intent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(fragment.getString(R.string.terms_of_use_url))
                    )
                fragment.startActivity(intent)
            }
            else -> {
                throw NullPointerException()
            }
        }

    }
}
