/*
 * Shows a dialog saying the daily search limit has been reached, using the shared
 * error_dialog_layout with the daily_search_limit_image and the unlimited_search strings.
 * onCreateView inflates and binds the views, fills them and sets the click handlers. onResume
 * later sizes the window to six sevenths of the screen width with a transparent background. Unlike
 * the close icon, the OK button dismisses the dialog and then navigates to the proFrag
 * destination.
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
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.zalrirel.zenvilin.R

class DailySearchLimit: AppCompatDialogFragment() {

    /**
     * These are assigned in onCreateView and must not be read before it runs.
     */
    lateinit var errorOkButton: Button
    lateinit var errorCloseIcon: ImageView
    lateinit var errorImg: ImageView
    lateinit var error_title: TextView
    lateinit var errorText: TextView

    override fun onResume() {
        super.onResume()
        val displayMetrics = requireContext().resources.displayMetrics
        val width = displayMetrics.widthPixels
        Log.d("Dialog", "On Resume Called")
        // Runs in onResume, after the dialog's window exists. If the dialog or its window is null, the
        // size is left as is.
        dialog?.window?.apply {
            // For a 1440-pixel-wide screen: 1440 * 6 = 8640, and 8640 / 7 = 1234 after integer
            // truncation.
            setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated unattached (attachToRoot false) and returned for the framework to
        // place in the dialog.
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.error_dialog_layout, container, false)
        errorOkButton = view.findViewById(R.id.error_ok_button)
        errorCloseIcon = view.findViewById(R.id.error_close_icon)
        errorImg = view.findViewById(R.id.error_img)
        error_title = view.findViewById(R.id.error_title)
        errorText = view.findViewById(R.id.error_text)

        Glide.with(requireContext()).load(R.drawable.daily_search_limit_image).into(errorImg)
        error_title.text = getString(R.string.unlimited_search_title)
        errorText.text = getString(R.string.unlimited_search_text)
        errorOkButton.text = getString(R.string.unlimited_search_button)

        // findNavController() throws IllegalStateException if no NavController can be found for
        // this fragment, so this button relies on the dialog having been shown through navigation.
        errorOkButton.setOnClickListener {
            dismiss()
            // Only the OK button opens proFrag, and only after dismiss() runs.
            findNavController().navigate(R.id.proFrag)
        }
        // The close icon calls dismiss() alone and never navigates.
        errorCloseIcon.setOnClickListener { dismiss() }

        return view
    }

    /**
     * This only calls the superclass and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
