/*
 * Shows a dialog with a fixed payment problem message, an error image and a go-to-store button.
 * The button and the close icon are both handled by SubscriptionClickListener.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import SubscriptionClickListener
import com.bumptech.glide.Glide

import com.zalrirel.zenvilin.R

class ErrorDialog(context: Context, val subscriptionId: String):
    Dialog(context) {

    private lateinit var error_title: TextView
    private lateinit var errorText: TextView
    private lateinit var errorCloseIcon: ImageView
    private lateinit var errorImg: ImageView
    private lateinit var errorOkButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.error_dialog_layout)

        // Views are looked up only after setContentView, because before that the dialog has no
        // layout to search.
        errorOkButton = findViewById(R.id.error_ok_button)
        errorCloseIcon = findViewById(R.id.error_close_icon)
        errorImg = findViewById(R.id.error_img)
        error_title = findViewById(R.id.error_title)
        errorText = findViewById(R.id.error_text)

        Glide.with(context).load(R.drawable.error_img).into(errorImg)
        error_title.text = context.getString(R.string.main_error_title)
        errorText.text = context.getString(R.string.payment_problem_text)
        errorOkButton.text = context.getString(R.string.go_to_store_button)

        // Both controls use the same listener class and this dialog; the first argument tells them
        // apart, 0 for the button and 1 for the close icon.
        errorOkButton.setOnClickListener(SubscriptionClickListener(0, this))

        errorCloseIcon.setOnClickListener(SubscriptionClickListener(1, this))
    }
}
