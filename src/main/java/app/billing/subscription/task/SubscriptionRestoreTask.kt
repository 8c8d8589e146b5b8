/*
 * Once billing connects, runs a single subscription check with the restore listener; unlike the
 * sync task, it sends no SKU details query.
 */
package app.billing.subscription.task

import android.content.Context
import app.billing.subscription.BaseBillingManager
import billing.listener.PurchaseListener
import app.billing.subscription.purchase.SubscriptionPurchaseChecker

class SubscriptionRestoreTask(context: Context, private val restoreListener: PurchaseListener) :
    BaseBillingManager(context) {
    /**
     * A new checker is built on each connection, using the client held by the base manager.
     */
    override fun onBillingConnected() {
        SubscriptionPurchaseChecker(billingClient, restoreListener).checkSubscriptions()
    }
}
