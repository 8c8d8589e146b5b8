/*
 * Shows the shared error dialog with two routes to unlock: watching a rewarded ad, or going to the
 * proFrag destination. The primary button takes the rewarded ad that MainActivity holds and shows
 * it only if it is loaded. The ad callback then reports back here. When the reward is earned, it
 * posts true to the activity-scoped ToggleViewModel flag, so any screen observing that flag can
 * react. When the ad closes, the dialog asks MainActivity to load a fresh ad and then dismisses
 * itself. An ad that is missing, not loaded or fails to show just dismisses the dialog.
 */
package com.zalrirel.zenvilin.DialogFragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import app.gallery.model.ToggleViewModel
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.MainActivity

class RewardedUnlockResult : AppCompatDialogFragment() {

    /**
     * This view model is scoped to the hosting activity, so the flag written here is the same
     * instance that other fragments of that activity observe.
     */
    private val viewModel: ToggleViewModel by activityViewModels()

    private lateinit var error_title: TextView
    private lateinit var errorText: TextView
    private lateinit var errorOkButton: Button
    /**
     * This is the second button of the shared layout. onCreateView makes it visible and points it
     * at proFrag.
     */
    private lateinit var errorOkAltButton: Button
    private lateinit var errorImg: ImageView
    private lateinit var errorCloseIcon: ImageView


    override fun onResume() {
        super.onResume()
        val width = resources.displayMetrics.widthPixels
        Log.d("Dialog", "On Resume Called")
        val dialog = dialog
        // Six sevenths of the screen width, truncated: a 720-pixel screen gives 720*6/7 = 617.
        dialog?.window?.setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            LayoutInflater.from(requireContext()).inflate(R.layout.error_dialog_layout, container, false)
        errorOkButton = view.findViewById(R.id.error_ok_button)
        errorOkAltButton = view.findViewById(R.id.error_ok_alt_button)
        errorCloseIcon = view.findViewById(R.id.error_close_icon)
        errorImg = view.findViewById(R.id.error_img)
        error_title = view.findViewById(R.id.error_title)
        errorText = view.findViewById(R.id.error_text)

        // Header image, given as a drawable resource id
        Glide.with(requireContext()).load(R.drawable.rewarded_unlock_image)
            .into(errorImg)

        error_title.text = getString(R.string.unlock_rewarded_title)
        errorText.text = getString(R.string.unlock_rewarded_text)
        errorOkButton.text = getString(R.string.unlock_rewarded_button)
        // The alternate button is shown here so the go_pro route sits beside the ad route.
        errorOkAltButton.visibility = VISIBLE
        errorOkAltButton.text = getString(R.string.go_pro)

        errorOkButton.setOnClickListener {

            // The host is cast to MainActivity. rewardedAd is read at click time, so an ad that
            // finished loading after the dialog opened is still picked up.
            val mRewardedAd = (requireActivity() as MainActivity).rewardedAd
            // An ad that is null or not yet loaded is never shown; the else branch closes the
            // dialog instead.
            if (mRewardedAd != null && mRewardedAd.isLoaded) {
                mRewardedAd.show(
                    requireActivity(),
                    object : RewardedAdCallback() {
                        override fun onRewardedAdOpened() {
                            // Ad opened.
                        }

                        // This requests the next ad from MainActivity before closing, so a later
                        // tap can find one ready.
                        override fun onRewardedAdClosed() {
                            // Ad closed.
                            (activity as MainActivity).loadRewardedAd()
                            dismiss()
                        }

                        override fun onUserEarnedReward(@NonNull reward: RewardItem) {
                            Log.d("Dialog", "User Rewarded 1")
                            // The isAdded check skips the write if the fragment was removed while
                            // the ad was on screen. postValue hands the value over to the main
                            // thread, so the callback may arrive on any thread.
                            if (isAdded) {
                                viewModel.flag.postValue(true)
                                Log.d("Dialog", "Live Data Changed")
                            }
                            Log.d("Dialog", "User Rewarded")
                            // User earned reward.
                        }

                        // errorCode is not inspected; any failure to show simply closes the
                        // dialog.
                        override fun onRewardedAdFailedToShow(errorCode: Int) {
                            // Ad failed to display
                            dismiss()
                        }
                    })
            } else {
                dismiss()
                Log.d("TAG", "The rewarded ad wasn't loaded yet.")
            }

        }

        errorCloseIcon.setOnClickListener {
            dismiss()
        }

        // Unlike the OK button in the previous-search dialog, this navigates without dismissing
        // first.
        errorOkAltButton.setOnClickListener {
            findNavController().navigate(R.id.proFrag)
        }

        return view

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
