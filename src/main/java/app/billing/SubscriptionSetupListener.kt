package app.billing

import android.util.Log
import android.widget.Toast

import app.auth.signup.PurchaseAcknowledger
import app.userprefs.SubscriptionChecker

import b.b.a.a.e
import b.b.a.a.g_2
import b.b.a.a.i_2

class SubscriptionSetupListener(private val billing: SubscriptionBilling): e {

    override fun a(billingResult: g_2) {
        val responseCode = billingResult.a

        if (responseCode == 0){
            Log.d("Subscription", "Connected to the server")

            val result = billing.billingClient.c("subs")
            val purchases = result.a
            if (purchases != null && purchases.size > 0){
                billing.preferences.saveInt(billing.preferences.trialModeTag, 1)

                var bestPurchase = purchases[0]
                for (i in purchases.indices){
                    if (purchases[i].b() > bestPurchase.b()){
                        bestPurchase = purchases[i]
                    }
                }
                // Purchase state: 1 = purchased, 2 = pending
                if (bestPurchase.a() == 1) {
                    val acknowledge = PurchaseAcknowledger(billing.activity, billing)
                    acknowledge.verifyPurchase(bestPurchase)
                }else if (bestPurchase.a() == 2){
                    Toast.makeText(billing.activity, "You have a pending purchase", Toast.LENGTH_LONG).show()
                }
            }else{
                val purchaseChecker = SubscriptionChecker(billing.activity)
                val preferences = billing.preferences

                purchaseChecker.checkSubscription(
                    preferences,
                    preferences.readValue(preferences.subscriptionTokenTag)
                        .stringValue!!,
                    preferences.readValue(preferences.expirationDateTag)
                        .intValue()!!.toLong(),
                    1,
                    preferences.readValue(preferences.subscriptionStatusTag)
                        .stringValue!!
                )



            }


            Log.d("Subscription", "Sent Sku Names to Server ${billing.skuNames.size}")
            val params = i_2.a()
            params.b = ArrayList(billing.skuNames)
            params.a = "subs"

            billing.billingClient.d(params.a(), SkuDetailsListener(billing))
        }
    }

    override fun b() {

    }
}
