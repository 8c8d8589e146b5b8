/*
 * Shows a verification success message in the shared error dialog layout, with a green check image
 * and success strings. onCreateView inflates and binds the views and sets the texts. onResume,
 * which runs after the dialog window exists, sets the window width and a transparent background.
 * Both controls only dismiss the dialog, so the host screen stays as it was.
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

class VerificationSuccess : AppCompatDialogFragment() {


    lateinit var errorOkButton: Button
    lateinit var errorCloseIcon: ImageView
    lateinit var errorImg: ImageView
    lateinit var error_title: TextView
    lateinit var errorText: TextView

    override fun onResume() {
        super.onResume()

        // Measured again on every resume, so the size tracks the current display.
        val width: Int = requireContext().getResources().getDisplayMetrics().widthPixels

        Log.d("Dialog", "On Resume Called")
        // On a 1440-pixel-wide screen the width below becomes 1440 * 6 / 7 = 1234 pixels, with the
        // remainder dropped. The height wraps the inflated content.
        val window = dialog?.window
        // The dialog spans six sevenths of the screen width
        window?.setLayout(
            width * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The transparent background leaves only the layout's own drawing visible instead of the
        // default window frame.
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

        Glide.with(requireContext()).load(R.drawable.ic_green_check_256).into(errorImg)

        // These texts replace whatever the shared layout declares, so the same layout can serve
        // error and success dialogs.
        error_title.text = getString(R.string.main_success_title)
        errorText.text = getString(R.string.verification_success)
        errorOkButton.text = getString(R.string.time_out_button)
        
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
