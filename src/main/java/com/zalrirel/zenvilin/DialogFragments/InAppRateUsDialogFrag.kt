/*
 * Shows a follow-up dialog after the user picks a star rating, which arrives as a Float through
 * navigation arguments. The rating picks the image and texts: a feedback prompt below 4, a softer
 * feedback prompt at exactly 4, and a Play Store prompt above 4. Both buttons share one listener
 * class that picks its behaviour from a mode number and gets SecurePrefs and FirebaseAnalytics as
 * untyped arguments whose order depends on the mode. Each button stores 1 under
 * dontShowRateAppTag, sets the shared SwitchViewModel flag to true and dismisses, while the close
 * icon only logs an event and dismisses.
 */
package com.zalrirel.zenvilin.DialogFragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.activityViewModels

import app.dialogs.InAppRateUsDialogFragArgs
import app.gallery.model.SwitchViewModel
import app.userprefs.SecurePrefs

import com.bumptech.glide.Glide

import com.google.firebase.analytics.FirebaseAnalytics

import com.zalrirel.zenvilin.R

class InAppRateUsDialogFrag : AppCompatDialogFragment () {

    /**
     * Scoped to the host activity, so other screens of that activity that get the same
     * SwitchViewModel see the flag that the listener sets here.
     */
    private val feedbackViewModel : SwitchViewModel by activityViewModels()

    //UI
    private lateinit var closeIcon: ImageView
    private lateinit var rateUsActionButton : Button
    private lateinit var rateUsNoActionButton : Button
    private lateinit var rateUsImage : ImageView
    private lateinit var rateUsTitle : TextView
    private lateinit var rateUsText : TextView


    /**
     * Runs on every resume, so the window size and transparent background are applied again each
     * time the dialog comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        val dialog = dialog
        // Integer math: a 1080 px wide screen gives 1080 * 6 / 7 = 925 px after truncation.
        val width = requireContext().resources.displayMetrics.widthPixels
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        Log.d("Dialog", "On Resume Called")
        // Dialog takes 6/7 of the screen width with a transparent background
        dialog?.window?.setLayout(width * 6 / 7, height)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment attaches the returned view itself; the
        // container is used only for layout parameters.
        val root = LayoutInflater.from(requireContext()).inflate(R.layout.in_app_rate_us_dialog, container, false)

        //UI
        closeIcon = root.findViewById(R.id.close_icon)
        rateUsActionButton = root.findViewById(R.id.rate_us_action_button)
        rateUsNoActionButton = root.findViewById(R.id.rate_us_no_action_button)
        rateUsImage = root.findViewById(R.id.rate_us_image)
        rateUsTitle = root.findViewById(R.id.rate_us_title)
        rateUsText = root.findViewById(R.id.rate_us_text)


        // The rating is a Float, so half stars are possible and the branches below compare against
        // 4 and 4.0f.
        val rating = InAppRateUsDialogFragArgs.fromBundle(requireArguments()).rating


        // Each of the three branches overwrites this, for example 3.5 gives unhappy, 4.0 gives
        // middle and 4.5 gives smile, matching the listener's rating > 4.0f test for the Play
        // Store path.
        var imageResource = 0
        //UI Adjustments

        if(rating < 4){
            //1-2-3
            imageResource = R.drawable.unhappy
            rateUsTitle.text = getString(R.string.in_app_below_four_start_title)
            rateUsText.text = getString(R.string.in_app_rate_us_below_four_star_text)
            rateUsActionButton.text = getString(R.string.in_app_rate_us_feedback)
            rateUsNoActionButton.text = getString(R.string.in_app_below_five_negative)
        }else if(rating == 4.0f){
            //4
            imageResource = R.drawable.middle
            rateUsTitle.text = getString(R.string.in_app_four_start_title)
            rateUsText.text = getString(R.string.in_app_rate_us_four_star_text)
            rateUsActionButton.text = getString(R.string.in_app_rate_us_feedback)
            rateUsNoActionButton.text = getString(R.string.in_app_below_five_negative)
        }else{
            //5
            imageResource = R.drawable.smile
            rateUsTitle.text = getString(R.string.Thanks_For_feedBack_five_star)
            rateUsText.text = getString(R.string.five_star_play_store)
            rateUsActionButton.text = getString(R.string.five_star_play_store_positive)
            rateUsNoActionButton.text = getString(R.string.five_start_play_store_negative)
        }

        // Glide loads the chosen drawable resource id into the image view.
        Glide.with(requireContext())
            .load(imageResource)
            .into(rateUsImage)


        //Business
        val securePrefs = SecurePrefs(requireActivity())
        val firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        //Listeners
        rateUsActionButton.setOnClickListener(RateUsButtonClickListener(
            0,
            rating,
            this,
            securePrefs,
            firebaseAnalytics
        ))

        // The arguments are swapped here on purpose: mode 0 casts first to SecurePrefs and second
        // to FirebaseAnalytics, and mode 1 does the reverse, so changing either order throws
        // ClassCastException on click.
        rateUsNoActionButton.setOnClickListener(RateUsButtonClickListener(
            1,
            rating,
            this,
            firebaseAnalytics,
            securePrefs
        ))

        closeIcon.setOnClickListener {
            //Firebase Analytics

            val firebaseBundle = Bundle()
            // toLong truncates, so a 4.5 rating is logged as "4"; the listener's events use the
            // same conversion.
            firebaseBundle.putString("rate", rating.toLong().toString())
            firebaseBundle.putString("action", "Close Button Clicked")
            firebaseAnalytics.logEvent("Rate_Us_Action", firebaseBundle)
            // Unlike the two buttons, closing neither stores the don't-show flag nor sets the view
            // model flag, so the dialog can be shown again.
            this@InAppRateUsDialogFrag.dismiss()
        }


        return root
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * mode 0 is the action button and mode 1 the no-action button; first and second are typed Any?
     * and cast in onClick according to the mode.
     */
    private class RateUsButtonClickListener(private val mode: Int,
                                            private val rating : Float,
                                            private val fragment: InAppRateUsDialogFrag,
                                            private val first : Any?,
                                            private val second : Any?
                                            ) : View.OnClickListener{

        override fun onClick(v: View?) {

            when(mode){
                0 ->{

                    //DONT SHOW RATE US DIALOG AGAIN EVER!
                    val securePrefs = first as SecurePrefs
                    // Stored before any branching, so a rating of any value disables the dialog
                    // once this button is pressed.
                    securePrefs.saveInt(securePrefs.dontShowRateAppTag,1)


                    fragment.dismiss()

                    // Exactly 4.0 is not above 4, so four stars take the email path like lower
                    // ratings.
                    if(rating > 4.0f){
                        //Start Play Market with this package name
                        val appPackageName = fragment.requireActivity().packageName
                        val rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))

                        //INITIALIZE ANALYTICS
                        val firebaseAnalytics = second as FirebaseAnalytics
                        val firebaseBundle = Bundle()
                        firebaseBundle.putString("rate", rating.toLong().toString())
                        firebaseBundle.putString("action", "Action Taken Five Star")
                        firebaseAnalytics.logEvent("Rate_Us_Action", firebaseBundle)


                        // The market scheme opens the store app when one is installed; otherwise
                        // the web store page for the same package is opened instead.
                        try {
                            fragment.startActivity(rateIntent)
                        } catch (e: ActivityNotFoundException) {
                            fragment.startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                        }
                    }else{
                        //Start email intent!
                        val context = fragment.requireActivity()
                        val subject = fragment.getString(R.string.app_name)
                        // EXTRA_EMAIL takes a String array, so the recipient list is read as an
                        // array resource.
                        val addresses = fragment.resources.getStringArray(R.array.email_adress)

                        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse("mailto:") // only email apps should handle this
                            putExtra(Intent.EXTRA_EMAIL, addresses) //array string
                            putExtra(Intent.EXTRA_SUBJECT, subject) //String
                        }

                        // The email screen starts only when some app resolves the mailto intent;
                        // if none does, nothing opens, but the analytics event below is still
                        // logged.
                        if (emailIntent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(emailIntent)
                        }


                        //INITIALIZE ANALYTICS
                        val firebaseAnalytics = second as FirebaseAnalytics
                        val firebaseBundle = Bundle()
                        firebaseBundle.putString("rate", rating.toLong().toString())
                        firebaseBundle.putString("action", "Action Taken Below 4 Star")
                        firebaseAnalytics.logEvent("Rate_Us_Action", firebaseBundle)
                    }

                    // Set after either path, so observers learn that the user acted on the prompt
                    // whatever the rating was.
                    fragment.feedbackViewModel.flag.value = true
                }

                1 ->{

                    // In this mode the first argument holds FirebaseAnalytics, matching the
                    // swapped order passed by onCreateView.
                    val firebaseAnalytics = first as FirebaseAnalytics
                    //Firebase Analytics
                    val firebaseBundle = Bundle()
                    firebaseBundle.putString("rate", rating.toLong().toString())
                    firebaseBundle.putString("action", "No Action Button Clicked")
                    firebaseAnalytics.logEvent("Rate_Us_Action", firebaseBundle)

                    //DONT SHOW RATE US DIALOG AGAIN EVER!
                    val securePrefs = second as SecurePrefs
                    // Same key and value as the action button, so declining also stops the dialog
                    // from being shown again.
                    securePrefs.saveInt(securePrefs.dontShowRateAppTag,1)

                    // Here the flag is set before dismissing, whereas mode 0 dismisses first and
                    // sets the flag last.
                    fragment.feedbackViewModel.flag.value = true
                    fragment.dismiss()
                }
            }
        }
    }

}
