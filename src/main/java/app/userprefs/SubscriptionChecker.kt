/*
 * Turns a subscription's expiry time and trial flag into stored state and an analytics user
 * property. It records the status, compares the expiry time with a stored Calendar, then saves
 * either a cancelled state or an active token and expiry date. It returns whether the subscription
 * is still active.
 */
package app.userprefs

import android.content.Context
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Calendar

class SubscriptionChecker(private val context: Context) {

    var analytics: FirebaseAnalytics? = null
    var calendar: Calendar? = null

    fun checkSubscription(
        sharedPrefsHandler: SecurePrefs,
        token: String,
        expiryDateAsLong: Long,
        isTrial: Int,
        subscriptionType: String
    ): Boolean {
        analytics = FirebaseAnalytics.getInstance(context)
        Log.i("Subscription", subscriptionType)
        // The status is saved first, and only the expired branch overwrites it with
        // "not_subscribed".
        sharedPrefsHandler.saveString(sharedPrefsHandler.subscriptionStatusTag, subscriptionType)

        // The Calendar is created once and then reused. Later calls on the same checker compare
        // against the time taken at the first call.
        if (calendar == null)
            calendar = Calendar.getInstance()

        // An expiry before now means expired. An expiry after now with isTrial 0 is logged as
        // grace. Any other case, such as a trial or an expiry equal to now, falls into the restore
        // branch.
        if (expiryDateAsLong < calendar!!.timeInMillis) {
            Log.d("Subscription", "Cancelling Subscription")
            analytics?.setUserProperty("subscriber_type", "ex $subscriptionType")
            sharedPrefsHandler.saveInt(sharedPrefsHandler.subscribedTag, 0)
            sharedPrefsHandler.saveString(sharedPrefsHandler.subscriptionStatusTag, "not_subscribed")
            // The token is replaced with "0", and the expiration date is left as it was.
            sharedPrefsHandler.saveString(sharedPrefsHandler.subscriptionTokenTag, "0")
            return false
        } else if (expiryDateAsLong > calendar!!.timeInMillis && isTrial == 0) {
            Log.d("Subscription", "Grace Period Subscription Handled")
            analytics?.setUserProperty("subscriber_type", "grace $subscriptionType")

            // The grace and restore branches save the same values and differ only in the analytics
            // label.
            sharedPrefsHandler.saveInt(sharedPrefsHandler.subscribedTag, 1)
            sharedPrefsHandler.saveString(sharedPrefsHandler.subscriptionTokenTag, token)
            sharedPrefsHandler.saveString(
                sharedPrefsHandler.expirationDateTag,
                "$expiryDateAsLong"
            )
        } else {
            Log.d("Subscription", "Restoring Subscription")
            analytics?.setUserProperty("subscriber_type", "$subscriptionType")

            sharedPrefsHandler.saveInt(sharedPrefsHandler.subscribedTag, 1)
            sharedPrefsHandler.saveString(sharedPrefsHandler.subscriptionTokenTag, token)
            sharedPrefsHandler.saveString(sharedPrefsHandler.expirationDateTag, "$expiryDateAsLong")
        }

        return true
    }

}
