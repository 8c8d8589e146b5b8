package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log

import app.auth.signup.PurchaseVerifier
import app.userprefs.RemoteConfigHandler
import app.userprefs.SecurePrefs
import app.userprefs.TextEncoder

import b.b.a.a.b_2
import b.b.a.a.c
import b.b.a.a.d_2
import b.b.a.a.g_2
import b.b.a.a.h_2
import b.b.c.v

import billing.callback.PurchaseResultCallback
import billing.callback.PurchaseVerifiedCallback
import billing.callback.SkuDetailsCallback

import com.android.billingclient.api.Purchase
import com.zalrirel.zenvilin.R

import g.i.b.e

class SubscriptionBilling(val activity: Activity, val listener: SkuDetailsCallback?):
    PurchaseResultCallback, PurchaseVerifiedCallback{

    val skuNames = ArrayList<String>()

    val preferences = SecurePrefs(activity)

    var billingClient : c


    private var gson: b.e.d.z.g_2? = null
    private var userStore: RemoteConfigHandler? = null
    private val acknowledgeListener: b_2

    private val purchasesUpdatedListener = object: h_2 {
        override fun a(billingResult: g_2, purchases: MutableList<Purchase>?) {
            val responseCode = billingResult.a
            if (responseCode == 0) {
                if (purchases != null) {
                    for (purchase in purchases) {
                        val tag = arrayOf("trial_mode", "wvnornromerofm")
                        val editor = activity.getSharedPreferences("newuserr", Context.MODE_PRIVATE).edit()
                        editor.putString(tag[1], TextEncoder().encrypt(1.toString()))
                        editor.apply()
                        PurchaseVerifier(activity, this@SubscriptionBilling).verifyPurchase(purchase)
                    }
                }
            }
        }
    }

    init {
        billingClient = d_2(null, activity, purchasesUpdatedListener)
        acknowledgeListener = AcknowledgeListener
    }


    override fun onPurchaseVerified(purchase: Purchase) {
        if (!purchase.e()) {
            Log.i("Subscription", "Acknowledging purchase")
            // Purchase hasn't been acknowledged yet.
            val purchaseToken = purchase.c()
                ?: throw IllegalArgumentException("Purchase token must be set")
            val acknowledgePurchaseParams = b.b.a.a.a()
            acknowledgePurchaseParams.a = purchaseToken

            billingClient.a(acknowledgePurchaseParams, acknowledgeListener)
            Log.i("Subscription", "Purchase acknowledger created")
        }
    }


    override fun onUserUpdated(user: v) {
        //Navigate to verification problem
        e.t(activity, R.id.main_activity_host).d(R.id.verificationProblem, null)
    }

    override fun onPurchaseRestored(purchase: Purchase) {
        e.t(activity, R.id.main_activity_host).d(R.id.verificationSuccess, null)
        if (!purchase.e()) {
            Log.i("Subscription", "Acknowledging purchase")
            // Purchase hasn't been acknowledged yet.
            val purchaseToken = purchase.c()
                ?: throw IllegalArgumentException("Purchase token must be set")
            val acknowledgePurchaseParams = b.b.a.a.a()
            acknowledgePurchaseParams.a = purchaseToken

            billingClient.a(acknowledgePurchaseParams, acknowledgeListener)
            Log.i("Subscription", "Purchase acknowledger created")
        }

    }

    private object AcknowledgeListener : b_2 {
        override fun a(billingResult: g_2) {
            Log.i("Subscription", "Result of Acknowledge" + billingResult.b)
        }
    }

}
