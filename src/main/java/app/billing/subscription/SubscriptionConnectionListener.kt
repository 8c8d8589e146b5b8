package app.billing.subscription

import android.util.Log

import b.b.a.a.e
import b.b.a.a.g_2

class SubscriptionConnectionListener(val manager: BaseBillingManager) : e {

    override fun b() {

        //Connection is lost

    }

    override fun a(billingResult: g_2) {

        // Only result code 0 calls onBillingConnected; any other code is ignored.
        if (billingResult.a == 0) {

            Log.d("Subscription", "Connected to the server")

            //Connected

            manager.onBillingConnected()

        }

    }

}
