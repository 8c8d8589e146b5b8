/*
 * Bundles a billing client, the SKU names to query and the listener that receives the answer; the
 * listener is mutable.
 */
package app.billing.subscription.purchase

import billing.listener.SkuListener
import com.android.billingclient.api.BillingClient

class SkuDetailsRequest(
    val billingClient: BillingClient,
    val skuList: List<String>,
    var listener: SkuListener
)
