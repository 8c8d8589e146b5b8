/*
 * On connection, reports the newest subscription purchase to the listener, then asks
 * asynchronously for details of the SKUs in skuList. The same listener receives the purchase
 * result, the SKU details and purchase updates, so it must serve as both a purchase and a SKU
 * listener. Purchases passed to handlePurchase are reported and acknowledged only for SKUs in
 * skuList.
 */
package app.billing.subscription.task

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.billing.subscription.BaseBillingManager
import billing.listener.BillingListener
import app.billing.subscription.purchase.AcknowledgeListener
import app.billing.subscription.purchase.SkuDetailsRequest
import app.billing.subscription.purchase.SkuDetailsResponseHandler
import app.billing.subscription.purchase.SubscriptionPurchaseChecker
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams

class SubscriptionSyncTask(
    private val context: Context,
    private val listener: BillingListener
) : BaseBillingManager(context) {

    /**
     * Starts empty; if it is still empty on connection, the details query is sent with no SKUs and
     * handlePurchase ignores every purchase in state 1.
     */
    var skuList = ArrayList<String>()

    override fun onBillingConnected() {
        // Check for ongoing subscriptions
        val checker = SubscriptionPurchaseChecker(billingClient, listener)
        // Runs synchronously, so this result reaches the listener before any SKU details.
        checker.checkSubscriptions()
        // Query the details of the known subscriptions
        val detailsRequest =
            SkuDetailsRequest(billingClient, skuList, listener)
        Log.d(
            "Subscription",
            "Sent Sku Names to Server " + detailsRequest.skuList.size
        )
        val params =
            SkuDetailsParams.newBuilder()
                .setSkusList(ArrayList(detailsRequest.skuList))
                .setType(BillingClient.SkuType.SUBS)
                .build()
        detailsRequest.billingClient.querySkuDetailsAsync(params, SkuDetailsResponseHandler(detailsRequest))
    }

    override fun handlePurchase(purchase: Purchase) {
        val sku = purchase.sku
        if (purchase.purchaseState == 1) {
            // A purchase in state 1 whose SKU is not in skuList is dropped without a report or an
            // acknowledgement.
            if (skuList.contains(sku)) {
                listener.onPurchaseUpdated(purchase)
                if (purchase.purchaseState == 1) {
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, AcknowledgeListener)
                        Log.d("Subscription", "Purchase acknowledger created")
                    }
                }
            }
        } else {
            // Any state other than 1 and 2 gets no feedback at all.
            if (purchase.purchaseState == 2) {
                Toast.makeText(context, "You have a pending purchase", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }
}
