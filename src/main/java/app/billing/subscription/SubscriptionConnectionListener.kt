/*
 * Forwards a finished billing setup to the manager's onBillingConnected only when the response
 * code is 0, and ignores both other codes and disconnections.
 */
package app.billing.subscription

import android.util.Log

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class SubscriptionConnectionListener(val manager: BaseBillingManager) : BillingClientStateListener {

    override fun onBillingServiceDisconnected() {

        //Connection is lost

    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {

        if (billingResult.responseCode == 0) {

            Log.d("Subscription", "Connected to the server")

            //Connected

            manager.onBillingConnected()

        }

    }

}
