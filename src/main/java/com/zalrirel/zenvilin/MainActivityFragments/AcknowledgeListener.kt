/*
 * Logs the outcome of a Play Billing purchase acknowledgement, and is used as one shared listener
 * instance because an object holds no per-purchase state.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

// Listener Callback which is called after acknowledging the purchased item
object AcknowledgeListener : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        // Logging the result of the acknowledgement
        Log.i("Subscription","Result of Acknowledge" + billingResult.debugMessage)
    }
}
