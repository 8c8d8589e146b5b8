/*
 * One shared callback for purchase acknowledgements that only logs the result's debug message, so
 * a failed acknowledgement is logged like a success and is never retried.
 */
package app.billing.subscription.purchase

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

object AcknowledgeListener : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        Log.d("Subscription", "Result of Acknowledge" + billingResult.debugMessage)
    }

}
