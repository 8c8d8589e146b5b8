/*
 * The login page of the first-run pager. Creating its view marks preferences as completed in
 * SecurePrefs. If a Google account is already signed in while the stored user id is 0, it passes
 * that account to the host activity. The login button asks the host to show LogInDialogue, and
 * skip starts MainActivity. The host must be an OpeningFirstTimeActivity.
 */
package com.zalrirel.zenvilin.opening_first_time

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import app.userprefs.SecurePrefs

import com.zalrirel.zenvilin.DialogFragments.LogInDialogue
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.MainActivity
import com.zalrirel.zenvilin.activities.OpeningFirstTimeActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn

class LogInFragment : Fragment() , View.OnClickListener{

    lateinit var skipButton : Button

    override fun onStart() {
        super.onStart()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_log_in, container, false)

        val image = view.findViewById<ImageView>(R.id.imageView)

        Glide.with(this@LogInFragment).load(R.drawable.ic_log_in_photo).into(image)

        skipButton = view.findViewById(R.id.oft_log_in_skip) as Button

        skipButton.setOnClickListener(this)

        val prefs = SecurePrefs(requireActivity())

        // This runs every time the view is created, not only on the first visit.
        prefs.saveInt(prefs.isPreferenceCompletedTag, 1)

        val account = GoogleSignIn.getLastSignedInAccount(requireContext())

        if(account != null) {
            // The account is handed over only while the stored user id parses to 0.
            if (prefs.readValue(prefs.userIdTag).parseValue() == 0) {
                (requireActivity() as OpeningFirstTimeActivity).handleGoogleAccount(account)
            }
        }

        val button = view.findViewById<Button>(R.id.login_button)

        button.setOnClickListener {

            val dialogue = LogInDialogue()
            (requireActivity() as OpeningFirstTimeActivity).showDialog(dialogue)
        }

        return view

    }

    override fun onClick(v: View?) {
        if (v != null) {
            when(v.id){
                // Only the skip button is routed here; clicks from any other id are ignored.
                skipButton.id -> {
                    val intent = Intent(context, MainActivity::class.java)
                    startActivity(intent)
                }
            }
        }

    }



}
