package app.billing

import b.b.a.a.g_2
import b.b.a.a.j_2

import com.android.billingclient.api.SkuDetails

class SkuDetailsListener (private val owner: SubscriptionBilling): j_2 {
    override fun a(billingResult: g_2, skuDetailsList: MutableList<SkuDetails>?) {
        owner.listener?.onSkuLoaded(skuDetailsList)
    }
}
