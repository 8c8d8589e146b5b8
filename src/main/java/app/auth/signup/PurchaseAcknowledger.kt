/*
 * Sends the purchase through PurchaseVerifier, which does the network call and saves the
 * subscription state. A success passes the same Purchase object on to the listener's
 * onPurchaseVerified, so only verified purchases reach acknowledgement; a refusal never reaches
 * the listener.
 */
package app.auth.signup

import android.app.Activity
import android.util.Log
import billing.callback.PurchaseResultCallback
import billing.callback.PurchaseVerifiedCallback
import com.android.billingclient.api.Purchase
import com.android.volley.VolleyError

/**
 * Verifies a purchase with the backend (PurchaseVerifier, which saves the subscription state) and
 * hands the verified purchase on to be acknowledged. A failed verification is only logged.
 */
class PurchaseAcknowledger(val activity: Activity, val listener: PurchaseVerifiedCallback) {

    fun verifyPurchase(purchase: Purchase) {
        PurchaseVerifier(activity, object : PurchaseResultCallback {
            override fun onPurchaseRestored(purchase: Purchase) = listener.onPurchaseVerified(purchase)

            override fun onUserUpdated(user: VolleyError) {
                // networkResponse is null when no answer arrived (a timeout, for example), so the
                // status code is then logged as "null".
                Log.d("Subscription", "Purchase not verified: ${user.networkResponse?.statusCode}")
            }
        }).verifyPurchase(purchase)
    }
}
