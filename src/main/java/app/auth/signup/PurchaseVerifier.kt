/*
 * Builds one verify_purchase body per call from the stored user id and token and the purchase's
 * sku, token and time, and queues it once on the shared RequestManager. Volley delivers the answer
 * on the main thread. There the expiry and payment state are handed to SubscriptionChecker before
 * the listener is told, so the saved subscription is updated first. Each call makes a fresh
 * SecurePrefs and request, and holds no state between calls.
 */
package app.auth.signup

import android.app.Activity
import app.userprefs.RequestManager
import app.userprefs.SecurePrefs
import app.userprefs.SubscriptionChecker
import billing.callback.PurchaseResultCallback
import com.android.billingclient.api.Purchase
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrirel.zenvilin.R
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Has the backend verify a subscription purchase. A verified purchase's expiry is saved with
 * SubscriptionChecker and the purchase goes to onPurchaseRestored; a refused one, or a network
 * failure, goes to onUserUpdated with its error.
 */
class PurchaseVerifier(val activity: Activity, val listener: PurchaseResultCallback) {

    fun verifyPurchase(purchase: Purchase) {
        val securePrefs = SecurePrefs(activity)

        val params: MutableMap<String, Any> = LinkedHashMap()
        params["function"] = "verify_purchase"
        params["user_id"] = securePrefs.readValue(securePrefs.userIdTag).value
        params["token"] = securePrefs.readValue(securePrefs.userTokenTag).value
        params["sku"] = purchase.sku
        params["purchase_token"] = purchase.purchaseToken
        params["purchase_time"] = purchase.purchaseTime
        // Whole seconds as a string, with the milliseconds dropped: 12345 ms becomes "12".
        params["payload"] = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()

        // A missing expiry_date or payment_state in the answer makes getLong or getInt throw
        // inside the handler before either the save or the callback runs.
        val request = JsonObjectRequest(Request.Method.POST, activity.getString(R.string.db_request_url),
            JSONObject(params as Map<*, *>),
            Response.Listener { response ->
                SubscriptionChecker(activity).checkSubscription(
                    securePrefs,
                    purchase.purchaseToken,
                    response.getLong("expiry_date"),
                    response.getInt("payment_state"),
                    purchase.sku
                )
                listener.onPurchaseRestored(purchase)
            },
            Response.ErrorListener { error -> listener.onUserUpdated(error) })
        // Caching is off, so every call asks the backend again instead of reusing a stored answer.
        request.setShouldCache(false)
        RequestManager.getInstance(activity).addToQueue(request)
    }
}
