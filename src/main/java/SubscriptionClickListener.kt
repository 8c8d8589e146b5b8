import android.content.Intent
import android.net.Uri
import android.view.View
import app.dialogs.ErrorDialog
import com.zalrirel.zenvilin.R

/**
 * Action 0 opens the subscription page in the Play Store and closes the dialog,
 * action 1 only closes the dialog.
 */
class SubscriptionClickListener(val action: Int, val dialog: Any) : View.OnClickListener{
    override fun onClick(view: View?) {
        val action = this.action
        if (action != 0) {
            if (action != 1) {
                // Any action other than 0 or 1 throws.
                throw NullPointerException()
            }
            (dialog as ErrorDialog).dismiss()
            return
        }
        // The dialog must be an ErrorDialog, or this cast throws.
        val context = (dialog as ErrorDialog).getContext()
        // The deep link template is filled with the dialog's sku and the package name.
        val uri = Uri.parse(dialog.getContext().resources
            .getString(R.string.play_store_subs_deep_link, dialog.subscriptionId, context.packageName))
        context.startActivity(Intent("android.intent.action.VIEW", uri))
        dialog.dismiss()
    }

}
