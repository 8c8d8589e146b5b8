/*
 * Shows a dialog built on the shared error_dialog_layout and filled with the previous-searches
 * image and strings. It offers two actions: moving on to the proFrag destination, or just closing.
 * onCreateView inflates the layout, binds its five views, sets their content and wires the two
 * clicks. onResume then resizes the dialog window every time the dialog comes back to the
 * foreground.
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

class PreviousSearchPremiumDialogue : AppCompatDialogFragment() {

    /**
     * These views are bound in onCreateView. They are lateinit, so reading any of them before that
     * call throws.
     */
    private lateinit var error_title: TextView
    private lateinit var errorText: TextView
    private lateinit var errorOkButton: Button
    private lateinit var errorImg: ImageView
    private lateinit var errorCloseIcon: ImageView


    override fun onResume() {
        super.onResume()
        val width = resources.displayMetrics.widthPixels
        Log.d("Dialog", "On Resume Called")
        val dialog = dialog
        // The width is six sevenths of the screen in pixels, and integer division truncates it, so
        // a 1080-pixel screen gives 1080*6/7 = 925. The height wraps the content. This runs in
        // onResume because the dialog window exists by then, and it is applied again on every
        // resume.
        dialog?.window?.setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT)
        // A transparent window background means only what the inflated layout draws is visible,
        // not the default dialog backdrop.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated against container without being attached, because the fragment
        // attaches the returned view itself.
        val view =
            LayoutInflater.from(requireContext()).inflate(R.layout.error_dialog_layout, container, false)
        errorOkButton = view.findViewById(R.id.error_ok_button)
        errorCloseIcon = view.findViewById(R.id.error_close_icon)
        errorImg = view.findViewById(R.id.error_img)
        error_title = view.findViewById(R.id.error_title)
        errorText = view.findViewById(R.id.error_text)

        // Header image, given as a drawable resource id
        Glide.with(requireContext()).load(R.drawable.previous_search_premium_image)
            .into(errorImg)

        error_title.text = getString(R.string.previous_searches_error)
        errorText.text = getString(R.string.previous_searches_text)
        errorOkButton.text = getString(R.string.previous_searches_button)

        errorOkButton.setOnClickListener {
            // The dialog is dismissed before navigating, so it does not stay on top of proFrag.
            dismiss()
            findNavController().navigate(R.id.proFrag)
        }

        errorCloseIcon.setOnClickListener {
            dismiss()
        }


        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
