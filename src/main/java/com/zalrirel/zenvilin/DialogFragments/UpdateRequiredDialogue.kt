/*
 * Tells the user that an update is required, using a dialog fragment. onCreateView inflates
 * error_dialog_layout, fills the lateinit view fields, loads the update-warning drawable with
 * Glide and sets the update-required title, message and button text. onResume sets the window size
 * and background each time the dialog comes back. The OK button and the close icon share
 * UpdateRequiredClickListener, and either one simply dismisses the dialog.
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

class UpdateRequiredDialogue : AppCompatDialogFragment() {

    /**
     * These stay unset until onCreateView has run, and touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var errorOkButton: Button
    lateinit var errorCloseIcon: ImageView
    lateinit var errorImg: ImageView

    lateinit var error_title: TextView
    lateinit var errorText: TextView

    override fun onResume() {
        super.onResume()
        // The screen width is taken fresh on each resume and truncated by integer division after
        // the multiply. For example, 1440 px becomes 1440*6/7 = 1234 px.
        val width = requireContext().resources.displayMetrics.widthPixels
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        Log.d("Dialog", "On Resume Called")
        val window = dialog?.window
        // dialog takes 6/7 of the screen width
        window?.setLayout(width * 6/7, height)
        // The window gets a clear background, so only the inflated layout shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is not attached here because the fragment attaches whatever onCreateView
        // returns.
        val view: View = LayoutInflater.from(requireContext())
                .inflate(R.layout.error_dialog_layout, container, false)

        errorOkButton = view.findViewById(R.id.error_ok_button)
        errorCloseIcon = view.findViewById(R.id.error_close_icon)
        errorImg = view.findViewById(R.id.error_img)
        error_title = view.findViewById(R.id.error_title)
        errorText = view.findViewById(R.id.error_text)


        Glide
                .with(requireContext())
                .load(R.drawable.ic_update_warning)
                .into(errorImg)


        error_title.text = getString(R.string.update_required_title)
        errorText.text = getString(R.string.update_required_text)

        errorOkButton.text = getString(R.string.update_required_button)

        errorOkButton.setOnClickListener(UpdateRequiredClickListener(0, this))
        errorCloseIcon.setOnClickListener(UpdateRequiredClickListener(1, this))

        return view

    }

    /**
     * Index 0 comes from the OK button and index 1 from the close icon, and both lead to
     * dismiss(). owner is held as Any and cast to UpdateRequiredDialogue on each click.
     */
    class UpdateRequiredClickListener(private val index: Int, private val owner: Any) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (index) {
                0 -> {
                    (owner as UpdateRequiredDialogue).dismiss()
                }
                1 -> {
                    (owner as UpdateRequiredDialogue).dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
