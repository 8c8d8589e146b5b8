/*
 * Shows a small dialog reporting a connection error, using the shared error_dialog_layout with the
 * non_connection_error image and the connection_error strings. onCreateView builds and fills the
 * view and wires both buttons to dismiss(). onResume runs after the window exists and sets its
 * width to six sevenths of the screen width, with a wrapped height and a transparent background.
 * Nothing retries the connection; closing the dialog is the only action.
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
import com.bumptech.glide.Glide
import com.zalrirel.zenvilin.R

class ConnectionError: AppCompatDialogFragment() {

    lateinit var errorOkButton: Button
    lateinit var errorCloseIcon: ImageView
    lateinit var errorImg: ImageView
    lateinit var error_title: TextView
    lateinit var errorText: TextView

    override fun onResume() {
        super.onResume()
        // The width comes from the current resources each time the fragment resumes, so a resume
        // after rotation uses the new screen width.
        val displayMetrics = requireContext().resources.displayMetrics
        val width = displayMetrics.widthPixels
        Log.d("Dialog","On Resume Called")
        // Runs in onResume, after the dialog's window exists. If the dialog or its window is null, the
        // size is left as is.
        dialog?.window?.apply {
            // Integer arithmetic: a 720-pixel screen gives 720 * 6 / 7 = 4320 / 7 = 617.
            setLayout(width*6/7, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireContext() is valid here because onCreateView runs only while the fragment is
        // attached.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.error_dialog_layout, container, false)
        errorOkButton = view.findViewById(R.id.error_ok_button)
        errorCloseIcon = view.findViewById(R.id.error_close_icon)
        errorImg = view.findViewById(R.id.error_img)
        error_title = view.findViewById(R.id.error_title)
        errorText = view.findViewById(R.id.error_text)

        Glide.with(requireContext()).load(R.drawable.non_connection_error).into(errorImg)
        error_title.text = getString(R.string.connection_error_title)
        errorText.text = getString(R.string.connection_error_text)
        errorOkButton.text = getString(R.string.connection_error_button)

        errorOkButton.setOnClickListener {
            dismiss()
        }
        // The close icon does the same as the OK button, calling only dismiss().
        errorCloseIcon.setOnClickListener { dismiss() }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
