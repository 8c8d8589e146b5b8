/*
 * Passes SKU query results, possibly null and whatever the result code, to the owning
 * SubscriptionBilling's callback when one is set.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsResponseListener

import com.android.billingclient.api.SkuDetails

class SkuDetailsListener (private val owner: SubscriptionBilling): SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        owner.listener?.onSkuLoaded(skuDetailsList)
    }
}
