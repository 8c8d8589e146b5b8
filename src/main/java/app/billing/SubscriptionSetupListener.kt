/*
 * Runs when the billing client reports its setup result and, only when that result is OK, brings
 * local subscription state up to date. If Play returns existing subscription purchases, it sets
 * the trial mode flag and acts on the most recent one. Otherwise it has SubscriptionChecker check
 * the token, expiry and status saved in preferences. Either way it then requests subscription SKU
 * details for skuList, which arrive in SkuDetailsListener.
 */
package app.billing

import android.util.Log
import android.widget.Toast

import app.auth.signup.PurchaseAcknowledger
import app.userprefs.SubscriptionChecker

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams

class SubscriptionSetupListener(private val billing: SubscriptionBilling): BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode

        if (responseCode == 0){
            Log.d("Subscription", "Connected to the server")

            val result = billing.billingClient.queryPurchases("subs")
            val purchases = result.purchasesList
            // Any returned purchase sets the trial mode flag to 1, whether it is purchased or
            // pending.
            if (purchases != null && purchases.size > 0){
                billing.preferences.saveInt(billing.preferences.trialModeTag, 1)

                var bestPurchase = purchases[0]
                // Keeps the purchase with the largest purchaseTime: for times 100, 300, 200 it
                // picks 300, and equal times keep the earlier entry because the comparison is
                // strict.
                for (i in purchases.indices){
                    if (purchases[i].purchaseTime > bestPurchase.purchaseTime){
                        bestPurchase = purchases[i]
                    }
                }
                // Purchase state: 1 = purchased, 2 = pending
                if (bestPurchase.purchaseState == 1) {
                    val acknowledge = PurchaseAcknowledger(billing.context, billing)
                    acknowledge.verifyPurchase(bestPurchase)
                }else if (bestPurchase.purchaseState == 2){
                    Toast.makeText(billing.context, "You have a pending purchase", Toast.LENGTH_LONG).show()
                }
            }else{
                val purchaseChecker = SubscriptionChecker(billing.context)
                val preferences = billing.preferences

                purchaseChecker.checkSubscription(
                    preferences,
                    preferences.readValue(preferences.subscriptionTokenTag)
                        .value,
                    preferences.readValue(preferences.expirationDateTag)
                        .parseLong(),
                    1,
                    preferences.readValue(preferences.subscriptionStatusTag)
                        .value
                )



            }


            Log.d("Subscription", "Sent Sku Names to Server ${billing.skuList.size}")
            val params = SkuDetailsParams.newBuilder()
            // The request gets a copy of skuList rather than the list itself.
            params.setSkusList(ArrayList(billing.skuList))
            params.setType("subs")

            billing.billingClient.querySkuDetailsAsync(params.build(), SkuDetailsListener(billing))
        }
    }

    /**
     * Nothing happens on disconnect in this listener.
     */
    override fun onBillingServiceDisconnected() {

    }
}
