/*
 * Shows the premium-unlock result dialog on the shared error layout, with its own image and
 * strings. `onResume` sizes the window to six-sevenths of the screen width, with content height
 * and a transparent background. `onCreateView` binds the views, loads the image with Glide and
 * sets the texts. The OK button leads on to the pro screen through the navigation controller,
 * while the close icon only dismisses the dialog.
 */
package com.zalrirel.zenvilin.DialogFragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment

import com.zalrirel.zenvilin.R

import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide

class PremiumUnlockResult : AppCompatDialogFragment() {

    lateinit var  errorOkButton : Button
    lateinit var  errorCloseIcon : ImageView
    lateinit var  errorImg : ImageView
    lateinit var  error_title : TextView
    lateinit var  errorText : TextView

    override fun onResume() {
        super.onResume()
        val width = requireContext().resources.displayMetrics.widthPixels
        Log.d("Dialog", "On Resume Called")
        dialog?.window?.setLayout(width * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This reuses `error_dialog_layout`, so the view ids bound below are the same ones the
        // no-face dialog binds.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.error_dialog_layout, container, false)

        errorOkButton = view.findViewById(R.id.error_ok_button)
        errorCloseIcon = view.findViewById(R.id.error_close_icon)
        errorImg = view.findViewById(R.id.error_img)
        error_title = view.findViewById(R.id.error_title)
        errorText = view.findViewById(R.id.error_text)


        Glide.with(requireContext()).load(R.drawable.premium_unlock_error_image).into(errorImg)


        error_title.text = getString(R.string.unlock_results_title)
        errorText.text = getString(R.string.unlock_results_text)
        errorOkButton.text = getString(R.string.unlock_results_button)

        errorOkButton.setOnClickListener{

            // The dialog is dismissed first. Unlike the close icon, OK then also navigates
            // to R.id.proFrag with no arguments.
            dismiss()
            // `findNavController(this)` looks for a controller through this dialog's fragment
            // hierarchy and throws `IllegalStateException` if none is found. `R.id.proFrag` must
            // also be reachable from the current destination, or `navigate` throws
            // `IllegalArgumentException`.
            NavHostFragment.findNavController(this).navigate(R.id.proFrag, null)

        }

        errorCloseIcon.setOnClickListener{
            dismiss()
        }


        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
