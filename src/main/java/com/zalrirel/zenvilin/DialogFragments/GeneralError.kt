/*
 * Shows a generic error pop-up built from the shared error dialog layout with its own picture.
 * Both the OK button and the close icon only dismiss it, so no state is shared and nothing is
 * returned to the caller. Views are bound in onCreateView, and onResume then resizes the window
 * each time the dialog resumes.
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

class GeneralError : AppCompatDialogFragment() {

    /**
     * Bound in onCreateView, so touching them earlier throws because they are lateinit.
     */
    lateinit var errorOkButton: Button
    lateinit var errorCloseIcon: ImageView
    lateinit var errorImg: ImageView


    override fun onResume() {
        super.onResume()


        val metrics = requireContext().resources.displayMetrics
        val width = metrics.widthPixels


        Log.d("Dialog", "On Resume Called")

        dialog?.window?.apply {
            // The width is six sevenths of the screen using integer math, so 720 px becomes 4320 /
            // 7 = 617 px, and the height follows the content.
            setLayout(width * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT)

            //removing outer default dialog background for Pop-up dialog
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        //set layout
        val rootView: View =
            LayoutInflater.from(requireContext()).inflate(R.layout.error_dialog_layout, container, false)

        errorOkButton = rootView.findViewById(R.id.error_ok_button)
        errorCloseIcon = rootView.findViewById(R.id.error_close_icon)
        errorImg = rootView.findViewById(R.id.error_img)
        val errorTitle: TextView = rootView.findViewById(R.id.error_title)
        val errorText: TextView = rootView.findViewById(R.id.error_text)


        // Glide loads home_hole into the image view asynchronously, and the request is bound to
        // the given context.
        Glide
                .with(requireContext())
                .load(R.drawable.home_hole)
                .into(errorImg)


        errorOkButton.setOnClickListener(View.OnClickListener {
            dismiss()
        })

        errorCloseIcon.setOnClickListener(View.OnClickListener {
            dismiss()
        })


        return rootView

    }



    override fun onDestroyView() {
        super.onDestroyView()
    }


}
