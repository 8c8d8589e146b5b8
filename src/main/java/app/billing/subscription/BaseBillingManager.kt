/*
 * Sets up a Play Billing client whose purchase updates are sent to subclass hooks. On first
 * construction it also stores scrambled default subscription values in shared preferences. The
 * constructor runs in a fixed order: it seeds the defaults if they are absent, then builds the
 * listener, then builds the client. Subclasses override handlePurchase to act on each purchase and
 * onBillingConnected to react once the connection is set up.
 */
package app.billing.subscription

import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener

import app.userprefs.TextScrambler

import com.android.billingclient.api.Purchase

import java.util.Calendar

abstract class BaseBillingManager {

    abstract fun onBillingConnected()

    /**
     * The default does nothing, and it is called once per purchase in a successful update, so a
     * subclass must override it to react.
     */
    open fun handlePurchase(purchase: Purchase) {

    }

    val purchaseListener: PurchasesUpdatedListener

    var billingClient: BillingClient

    constructor(context: Context) {

        // In each pair, the second entry is the key actually written below.
        val tokenKeys = arrayOf("subscription_token", "vcqrjjvmvrv")
        val expirationKeys = arrayOf("expiration_date", "vmerkvmerokm")
        val subscribedKeys = arrayOf("subscribed", "vmewfmwopeaad")
        val statusKeys = arrayOf("subscription_status", "vejvnr\u0131nv\u0131uvn")

        // Store scrambled default values the first time
        if (!context.getSharedPreferences("newuserr", Context.MODE_PRIVATE).contains(tokenKeys[1])) {
            val scrambler = TextScrambler()
            val editor = context.getSharedPreferences("newuserr", Context.MODE_PRIVATE).edit()
            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            editor.putString(tokenKeys[1], scrambler.scramble("0"))
            editor.putString(expirationKeys[1], scrambler.scramble("0"))
            editor.putString(subscribedKeys[1], scrambler.scramble("0"))
            editor.putString(statusKeys[1], scrambler.scramble("not_subscribed"))
            editor.apply()
        }

        purchaseListener = object: PurchasesUpdatedListener {
            override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {

                when {
                    // Code 0 is the library's OK code. With a non-null list, every purchase is
                    // handled in order, while a success with null purchases falls to the else
                    // branch.
                    billingResult.responseCode == 0 && purchases != null -> {
                        purchases.forEach {
                            handlePurchase(it)
                        }
                    }

                    billingResult.responseCode == 1 -> {

                        //Purchase is canceled

                        purchases?.get(0)
                    }
                    else -> {

                        //Other error codes

                        purchases?.get(0)
                    }
                }

            }

        }

        // The client is built after purchaseListener is assigned, because the builder takes that
        // listener; the client is not connected here.
        billingClient = BillingClient.newBuilder(context).setListener(purchaseListener).enablePendingPurchases().build()

    }
}
