/*
 * Passes a SKU details answer to the request's listener, reading the listener from the request
 * only when the answer arrives.
 */
package app.billing.subscription.purchase

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class SkuDetailsResponseHandler(private val holder: SkuDetailsRequest) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        list: List<SkuDetails>?
    ) {
        // Details go through only when both hold, so a code of 0 with a null list still ends in
        // onError(0).
        if (billingResult.responseCode == 0 && list != null) {
            holder.listener.onSkuDetails(list)
        } else {
            holder.listener.onError(billingResult.responseCode)
        }
    }
}
