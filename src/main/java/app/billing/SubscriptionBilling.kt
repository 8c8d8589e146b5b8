/*
 * Wraps a Play Billing client for subscriptions and handles each purchase after it is made. New
 * purchases arrive through the client's update listener, which sets a flag in shared preferences
 * and hands each purchase to PurchaseVerifier with this object as its callback. The verification
 * and restore callbacks acknowledge any unacknowledged purchase through the same client and
 * navigate to a result screen, while a VolleyError leads to the problem screen.
 * SubscriptionSetupListener reads billingClient, preferences, skuList and listener from here once
 * setup finishes.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log

import app.auth.signup.PurchaseVerifier
import app.userprefs.RemoteConfigHandler
import app.userprefs.SecurePrefs
import app.userprefs.TextEncoder

import androidx.navigation.Navigation
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.volley.VolleyError
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import billing.callback.PurchaseResultCallback
import billing.callback.PurchaseVerifiedCallback
import billing.callback.SkuDetailsCallback

import com.android.billingclient.api.Purchase
import com.zalrirel.zenvilin.R

class SubscriptionBilling(val context: Activity, val listener: SkuDetailsCallback?):
    PurchaseResultCallback, PurchaseVerifiedCallback{

    /**
     * SubscriptionSetupListener copies this list into its subscription SKU details query.
     */
    val skuList = ArrayList<String>()

    val preferences = SecurePrefs(context)

    /**
     * Built in init with the update listener attached; acknowledge calls and the setup listener's
     * queries all go through this one client.
     */
    var billingClient : BillingClient


    lateinit var mFireBaseRemoteConfig: FirebaseRemoteConfig
    var remoteConfigHandler: RemoteConfigHandler? = null
    private val acknowledgeListener: AcknowledgePurchaseResponseListener

    private val purchasesUpdatedListener = object: PurchasesUpdatedListener {
        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
            val responseCode = billingResult.responseCode
            // Response code 0 is the library's OK; any other code, including a user cancel, leaves
            // preferences untouched and verifies nothing.
            if (responseCode == 0) {
                if (purchases != null) {
                    for (purchase in purchases) {
                        // Only tag[1] is used as the key, and it is rewritten once per purchase,
                        // so several purchases still leave a single entry.
                        val tag = arrayOf("trial_mode", "wvnornromerofm")
                        val editor = context.getSharedPreferences("newuserr", Context.MODE_PRIVATE).edit()
                        editor.putString(tag[1], TextEncoder().encrypt(1.toString()))
                        editor.apply()
                        PurchaseVerifier(context, this@SubscriptionBilling).verifyPurchase(purchase)
                    }
                }
            }
        }
    }

    init {
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build()
        acknowledgeListener = AcknowledgeListener
    }


    override fun onPurchaseVerified(purchase: Purchase) {
        // Only unacknowledged purchases are sent, so a repeated callback for an already
        // acknowledged purchase makes no request.
        if (!purchase.isAcknowledged) {
            Log.i("Subscription", "Acknowledging purchase")
            // Purchase hasn't been acknowledged yet.
            val purchaseToken = purchase.purchaseToken
                ?: throw IllegalArgumentException("Purchase token must be set")
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()

            // The request is asynchronous; its result goes only to AcknowledgeListener, which just
            // logs the debug message.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)
            Log.i("Subscription", "Purchase acknowledger created")
        }
    }


    /**
     * The error's content is not read; every failure leads to the same destination in the
     * main_activity_host graph.
     */
    override fun onUserUpdated(user: VolleyError) {
        //Navigate to verification problem
        Navigation.findNavController(context, R.id.main_activity_host).navigate(R.id.verificationProblem, null)
    }

    /**
     * Navigation happens before acknowledging, so the screen changes even if the token check below
     * throws or acknowledgement later fails.
     */
    override fun onPurchaseRestored(purchase: Purchase) {
        Navigation.findNavController(context, R.id.main_activity_host).navigate(R.id.verificationSuccess, null)
        if (!purchase.isAcknowledged) {
            Log.i("Subscription", "Acknowledging purchase")
            // Purchase hasn't been acknowledged yet.
            val purchaseToken = purchase.purchaseToken
                ?: throw IllegalArgumentException("Purchase token must be set")
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)
            Log.i("Subscription", "Purchase acknowledger created")
        }

    }

    /**
     * A single stateless object shared by both acknowledge calls; it logs the result and takes no
     * other action.
     */
    private object AcknowledgeListener : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            Log.i("Subscription", "Result of Acknowledge" + billingResult.debugMessage)
        }
    }

}
