/*
 * Shows a warning dialog that uses the shared error layout and a warning icon, with text that
 * includes the remotely configured restriction period. onCreateView inflates and binds the views,
 * reads the period from Firebase Remote Config and wires both controls. onResume then sizes the
 * window. Confirming writes true into a FlagViewModel scoped to the host activity, so observers of
 * that flag there receive it; closing leaves the flag untouched.
 */
package com.zalrirel.zenvilin.DialogFragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.activityViewModels

import app.gallery.model.FlagViewModel
import app.userprefs.RemoteConfigHandler

import com.bumptech.glide.Glide
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import com.zalrirel.zenvilin.R

/**
 * Warning dialog whose text includes the remote "restriction_period". OK sets viewModel.flag to
 * true and then dismisses; the close icon only dismisses.
 */
class VkRestrictionChangeWarningDialogue : AppCompatDialogFragment() {


    private lateinit var errorOkButton : Button
    private lateinit var errorCloseIcon : ImageView
    private lateinit var errorImg : ImageView
    private lateinit var errorTitle : TextView
    private lateinit var errorText : TextView

    /**
     * Either assigned by a caller or created in onCreateView. A caller that assigns it must also
     * assign remoteConfig, because onCreateView fills remoteConfig only when this handler is null.
     */
    var remoteConfigHandler : RemoteConfigHandler? = null
    lateinit var remoteConfig : FirebaseRemoteConfig

    /**
     * Scoped to the host activity, so the activity and its other fragments get this same
     * FlagViewModel instance.
     */
    private val viewModel : FlagViewModel by activityViewModels()

    override fun onResume() {
        super.onResume()

        val displayMetrics = requireActivity().resources.displayMetrics
        // Integer division truncates: a screen 1080 px wide gives 1080 * 6 / 7 = 925 px.
        val dialogWidth = (displayMetrics.widthPixels * 6 / 7) // six sevenths of the screen width

        Log.d("Dialog", "On Resume Called")

        // The window is null when no dialog is showing, and sizing is then skipped. The
        // transparent background lets only the inflated layout's own drawing show.
        dialog?.window?.apply {
            setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.error_dialog_layout, container, false)

        errorOkButton = view.findViewById(R.id.error_ok_button)
        errorCloseIcon = view.findViewById(R.id.error_close_icon)
        errorImg = view.findViewById(R.id.error_img)
        errorTitle = view.findViewById(R.id.error_title)

        errorText = view.findViewById(R.id.error_text)

        Glide.with(requireContext()).load(R.drawable.ic_warning_icon_small)
            .into(errorImg)

        if(remoteConfigHandler == null){
            remoteConfigHandler = RemoteConfigHandler()

            remoteConfig = remoteConfigHandler!!.GetConfigInstance()
        }

        // If the key is missing from both fetched and default values, this returns Firebase's
        // static long default of 0.
        val restrictionPeriod = remoteConfig.getLong("restriction_period")

        errorTitle.setText(getString(R.string.VkRestrictionChangeWarning_title))

        errorText.text = getString(R.string.VkRestrictionChangeWarning_text, restrictionPeriod)


        errorOkButton.setText(getString(R.string.VkRestrictionChangeWarning_button))

        errorOkButton.setOnClickListener {
            // Assigning value requires the main thread, and click listeners run on it.
            viewModel.flag.value = true
            Log.d("Dialog", "Live Data Changed")
            dismiss()
        }

        errorCloseIcon.setOnClickListener {
            dismiss()
        }



        // Returned detached; the fragment framework adds it to the dialog.
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
