/*
 * Looks up the user's subscription purchases, keeps only the newest, and reports it to the
 * listener, or reports a cancellation when there are none. The newest purchase is acknowledged if
 * it is in state 1 and not yet acknowledged, with AcknowledgeListener as the shared callback. The
 * purchase query is synchronous and the acknowledgement asynchronous, so the listener hears of the
 * purchase before the acknowledgement completes.
 */
package app.billing.subscription.purchase

import android.util.Log
import billing.listener.PurchaseListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

class SubscriptionPurchaseChecker(
    private val billingClient: BillingClient,
    private val listener: PurchaseListener
) {
    fun checkSubscriptions() {
        // A null list and an empty list both lead to onCancelled.
        val purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList
        var purchase: Purchase
        if (purchases != null && purchases.isNotEmpty()) {
            purchase = purchases[0]
            for (i in 0 until purchases.size) {
                // Strict comparison keeps the earliest index on ties, e.g. times [5, 9, 9] select
                // index 1.
                if (purchases[i].purchaseTime > purchase.purchaseTime) {
                    purchase = purchases[i]
                }
            }
            // Reported whatever its state, before the state check below.
            listener.onPurchased(purchase)
            if (purchase.purchaseState == 1) {
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, AcknowledgeListener)
                    Log.d("Subscription", "Purchase acknowledger created")
                }
            }
        } else {
            listener.onCancelled()
        }
    }

}
