/*
 * Shows a verification error message in the same error dialog layout, with a red cross image and
 * error strings. The view is built and bound in onCreateView, and the window is sized in onResume
 * once the dialog exists. Both the OK button and the close icon only dismiss the dialog, so
 * nothing else happens after it closes.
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

class VerificationProblem : AppCompatDialogFragment() {


    lateinit var errorOkButton: Button
    lateinit var errorCloseIcon: ImageView
    lateinit var errorImg: ImageView
    lateinit var error_title: TextView
    lateinit var errorText: TextView

    override fun onResume() {
        super.onResume()
        // Taken on each resume, so the width matches the display at that moment.
        val width: Int = requireContext().getResources().getDisplayMetrics().widthPixels

        Log.d("Dialog", "On Resume Called")
        // For a 720-pixel-wide screen the width below is 720 * 6 / 7 = 617 pixels after integer
        // division. If there is no dialog window, the null-safe calls leave the size unchanged.
        val window = dialog?.window
        // The dialog spans six sevenths of the screen width
        window?.setLayout(
            width * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LayoutInflater.from(requireContext())
            .inflate(R.layout.error_dialog_layout, container, false)

        errorOkButton = root.findViewById(R.id.error_ok_button)
        errorCloseIcon = root.findViewById(R.id.error_close_icon)
        errorImg = root.findViewById(R.id.error_img)
        error_title = root.findViewById(R.id.error_title)
        errorText = root.findViewById(R.id.error_text)

        // Glide loads the drawable resource straight into the bound image view.
        Glide.with(requireContext()).load(R.drawable.ic_red_x_256).into(errorImg)
        
        error_title.text = getString(R.string.main_error_title)
        errorText.text = getString(R.string.verification_problem)
        // This label is a literal rather than a string resource, so it is not localised like the
        // title and message.
        errorOkButton.text = "OK"
        
        errorOkButton.setOnClickListener {
            dismiss()
        }

        errorCloseIcon.setOnClickListener {
            dismiss()
        }
        
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
