package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import b.c.a.b_2

import com.zalrirel.zenvilin.R

class ErrorDialog(context: Context, private val subscriptionId: String):
    Dialog(context) {

    private lateinit var error_title: TextView
    private lateinit var errorText: TextView
    private lateinit var errorCloseIcon: ImageView
    private lateinit var errorImg: ImageView
    private lateinit var errorOkButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.error_dialog_layout)

        errorOkButton = findViewById(R.id.error_ok_button)
        errorCloseIcon = findViewById(R.id.error_close_icon)
        errorImg = findViewById(R.id.error_img)
        error_title = findViewById(R.id.error_title)
        errorText = findViewById(R.id.error_text)

        b_2.f(context).l(R.drawable.error_img).z(errorImg)
        error_title.text = context.getString(R.string.main_error_title)
        errorText.text = context.getString(R.string.payment_problem_text)
        errorOkButton.text = context.getString(R.string.go_to_store_button)

        errorOkButton.setOnClickListener {
            val url =
                "https://play.google.com/store/account/subscriptions?package=" + context.packageName
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)

            dismiss()
        }

        errorCloseIcon.setOnClickListener {
            dismiss()
        }
    }
}
