/*
 * Builds the settings screen from R.xml.settings, optionally rooted at a nested screen named by
 * rootKey, and attaches click behaviour to three entries. The pro entry navigates to the pro
 * fragment, and the recommend entry opens a share chooser. The notifications category gets a
 * version title. onCreatePreferences fetches the remote config instance once per fragment
 * instance, and the pro click listener reads it later. onResume restyles the host activity's
 * toolbar each time the screen comes back.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import app.userprefs.RemoteConfigHandler

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zalrirel.zenvilin.R

class SettingsFragment : PreferenceFragmentCompat(){

    /**
     * Stays null until the first onCreatePreferences, so the null check there creates the handler
     * and the config only once per fragment instance.
     */
    private var remoteConfigHandler: RemoteConfigHandler? = null
    /**
     * Assigned together with the handler; the pro click listener that reads it is registered only
     * after that assignment.
     */
    private lateinit var mFireBaseRemoteConfig: FirebaseRemoteConfig

    override fun onResume() {

        super.onResume()

        val parent = requireActivity()

        val toolbar = parent.findViewById<Toolbar>(R.id.activity_toolbar)
        // The safe call does nothing when the activity's layout has no toolbar with this id.
        toolbar?.visibility = View.VISIBLE //now VISIBLE

        val title = parent.findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.settings)


        (requireActivity() as AppCompatActivity).let {
            // Shows the up arrow but hides the action bar's own title, so only the custom
            // toolbar_title view shows the "Settings" text.
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setDisplayShowTitleEnabled(false)
        }

    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        // preferenceManager is set up in PreferenceFragmentCompat's onCreate, so a null here means
        // this ran too early.
        val preferenceManager = this.preferenceManager ?: throw RuntimeException("This should be called after super.onCreate.")

        val context = this.context!!

        // Inflates the XML and attaches the resulting screen to the preference manager
        val prefScreen: PreferenceScreen = preferenceManager.inflateFromResource(context, R.xml.settings, null)

        var preference: Preference? = prefScreen


        // A null rootKey uses the whole inflated screen. Otherwise the keyed preference must
        // itself be a PreferenceScreen: a key naming a plain preference, or a key that is missing
        // (null is not a PreferenceScreen), throws IllegalArgumentException.
        val screen: PreferenceScreen?
        when (rootKey) {
            null -> screen = prefScreen
            else -> {
                preference = prefScreen.findPreference<Preference>(rootKey)
                if (preference is PreferenceScreen) {
                    screen = preference
                } else {
                    throw IllegalArgumentException("Preference object with key $rootKey is not a PreferenceScreen")
                }
            }
        }

        // The screen must be set before the findPreference calls below, because they search the
        // current screen. Under a nested root, entries outside it come back null and their setup
        // is skipped by the safe calls.
        preferenceScreen = screen


        val activity = requireActivity()


        val proPreference: Preference? = findPreference("pro_key")

        if (remoteConfigHandler == null) {
            remoteConfigHandler = RemoteConfigHandler()
            mFireBaseRemoteConfig = remoteConfigHandler!!.GetConfigInstance()
        }

        proPreference?.setOnPreferenceClickListener {

            // The summary changes only when the remote flag is true, and only at click time, just
            // before navigating away.
            if(mFireBaseRemoteConfig.getBoolean("orderFirstMode"))
                it.summary = getString(R.string.pemium_features_limitless_searches_no_watermarks_order_first)

            // Returning true marks the click as handled.
            NavHostFragment.findNavController(this).navigate(R.id.proFrag, null)
            true
        }

        val recommendPreference: Preference? = findPreference("recommend")

        recommendPreference?.setOnPreferenceClickListener {

            // The event is logged before the chooser opens, so it counts clicks, not completed
            // shares.
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

            mFirebaseAnalytics.logEvent("recommended_clicked", null)

            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND

            // With the plain-text type, the chooser lists apps that accept text.
            sendIntent.type = "text/plain"


            val shareMotto = getString(R.string.share_motto)

            val myAppName = getString(R.string.app_name)


            sendIntent.putExtra(Intent.EXTRA_SUBJECT, myAppName)
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMotto)

            //Initiate the intent chooser
            val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_via))

            startActivity(shareIntent)

            true
        }

        // The nullable cast yields null when the key is missing, and the title line then does
        // nothing.
        val notificationsCategory = findPreference<Preference>("notifications_category") as PreferenceCategory?

        notificationsCategory?.title = getString(R.string.versionCode, "1.3.4")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses the activity theme so that theme attributes inside the divider drawable resolve.
        setDivider(resources.getDrawable(R.drawable.divider, requireActivity().theme))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
