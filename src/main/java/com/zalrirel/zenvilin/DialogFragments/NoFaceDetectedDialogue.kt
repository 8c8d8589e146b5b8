/*
 * Shows an error dialog telling the user that no face was detected, using the shared error layout
 * with its own image and strings. `onResume` sets the window to six-sevenths of the screen width,
 * with content height and a transparent background. `onCreateView` binds the views, loads the
 * image with Glide and fills the texts. Both the OK button and the close icon only dismiss the
 * dialog, so no result or state leaves it.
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

import com.bumptech.glide.Glide

import com.zalrirel.zenvilin.R

class NoFaceDetectedDialogue : AppCompatDialogFragment() {

    lateinit var  errorOkButton : Button
    lateinit var  errorCloseIcon : ImageView
    lateinit var  errorImg : ImageView
    lateinit var  error_title : TextView
    lateinit var  errorText : TextView

    override fun onResume() {
        super.onResume()
        val width = requireContext().resources.displayMetrics.widthPixels
        Log.d("Dialog", "On Resume Called")
        // Integer math, as in the login dialog: a 720 px wide screen gives 720 * 6 / 7 = 617 px.
        dialog?.window?.setLayout(width * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.error_dialog_layout, container, false)

        errorOkButton = view.findViewById(R.id.error_ok_button)
        errorCloseIcon = view.findViewById(R.id.error_close_icon)
        errorImg = view.findViewById(R.id.error_img)
        error_title = view.findViewById(R.id.error_title)
        errorText = view.findViewById(R.id.error_text)


        Glide.with(requireContext()).load(R.drawable.nr_no_face_crying).into(errorImg)


        error_title.text = getString(R.string.no_face_detected_title)
        errorText.text = getString(R.string.no_face_detected_text)
        errorOkButton.text = getString(R.string.no_face_detected_button)

        errorOkButton.setOnClickListener{
            dismiss()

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
