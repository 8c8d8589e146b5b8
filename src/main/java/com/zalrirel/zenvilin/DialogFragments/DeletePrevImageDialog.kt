/*
 * Shows a confirmation pop-up for deleting a saved search. It reuses the shared error dialog
 * layout and gives it its own image, title, text and button label. The confirm button reads an int
 * "position" from the fragment's arguments, publishes it through a view model scoped to the host
 * activity, raises a flag and then closes. The close icon only dismisses and leaves the view model
 * alone. onResume sizes the window each time the dialog comes back to the foreground.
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
import androidx.fragment.app.createViewModelLazy
import app.dialogs.DeletePrevImageDialogArgs
import app.gallery.model.CounterStateViewModel
import com.bumptech.glide.Glide
import com.zalrirel.zenvilin.R

class DeletePrevImageDialog : AppCompatDialogFragment() {

    /**
     * These views are assigned in onCreateView from error_dialog_layout, so reading them before
     * that throws because they are lateinit.
     */
    lateinit var errorOkButton: Button
    lateinit var errorCloseIcon: ImageView
    lateinit var errorImg: ImageView
    lateinit var error_title: TextView
    lateinit var errorText: TextView

    /**
     * The store and factory come from requireActivity(), so this is the same CounterStateViewModel
     * instance that other fragments of the host activity get, and that is how the chosen position
     * leaves this dialog. It is created on first access and needs an attached activity.
     */
    private val counterStateViewModel :  CounterStateViewModel by createViewModelLazy(
        CounterStateViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory })


    override fun onResume() {
        super.onResume()


       val metrics = requireContext().resources.displayMetrics
        val width = metrics.widthPixels


        Log.d("Dialog", "On Resume Called")

        dialog?.window?.apply {
            // The window takes six sevenths of the screen width using integer division, so 1080 px
            // gives 6480 / 7 = 925 px, and its height wraps the content.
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
        error_title = rootView.findViewById(R.id.error_title)
        errorText = rootView.findViewById(R.id.error_text)



        Glide
            .with(requireContext())
            .load(R.drawable.quiet_croped_cat)
            .into(errorImg)

        error_title.setText(getString(R.string.sure_delete_search_title))
        errorText.setText(getString(R.string.sure_delete_search_description))
        errorOkButton.setText(getString(R.string.delete_search_yes))

        errorOkButton.setOnClickListener(View.OnClickListener {


            // position of the search to delete, 0 when the argument is absent
            val bundle = requireArguments()
            // Sets the class loader the bundle uses when it unpacks its values.
            bundle.classLoader = DeletePrevImageDialogArgs::class.java.classLoader
            val position = if (bundle.containsKey("position")) {
                bundle.getInt("position")
            } else {
                0
            }
            // count is written before flag, so the position is already in place by the time flag
            // becomes true.
            counterStateViewModel.count.value = position
            Log.d("Dialog", "Live Data Changed")

            counterStateViewModel.flag.value = true
            Log.d("Dialog", "Live Data Changed")

            dismiss()

        })

        // Closing through the icon leaves count and flag unchanged.
        errorCloseIcon.setOnClickListener(View.OnClickListener {
            dismiss()
        })


        return rootView

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
