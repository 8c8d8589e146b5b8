/*
 * Runs the subscription classes against the test billing client and backend, and checks what ends
 * up in SecurePrefs. HostActivity wires them: each resume makes a new SubscriptionRestoreTask and
 * connects its billing client through SubscriptionConnectionListener. A found purchase in the
 * PURCHASED state goes through PurchaseAcknowledger, then gets acknowledged. No purchase leads to
 * onCancelled, which hands the stored values to SubscriptionChecker. Tests seed the prefs with
 * store, drive the lifecycle, and idle the main looper so the posted billing callbacks run before
 * the asserts.
 */
package app.billing

import android.app.Activity
import android.os.Looper
import app.auth.signup.BackendSupport
import app.auth.signup.PurchaseAcknowledger
import app.auth.signup.PurchaseVerifier
import app.billing.subscription.SubscriptionConnectionListener
import app.billing.subscription.purchase.AcknowledgeListener
import app.billing.subscription.task.SubscriptionRestoreTask
import app.userprefs.SecurePrefs
import app.userprefs.SubscriptionChecker
import billing.callback.PurchaseResultCallback
import billing.callback.PurchaseVerifiedCallback
import billing.callback.SkuDetailsCallback
import billing.listener.PurchaseListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.volley.VolleyError
import backend.Backend
import com.zalrirel.zenvilin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionStateTest {

    /** Joins the billing classes as MainActivity does: the restore task on every resume. */
    class HostActivity : Activity(), PurchaseListener, PurchaseVerifiedCallback {
        /**
         * Replaced on every resume. onPurchaseVerified acknowledges through the client of the
         * latest task.
         */
        lateinit var restoreTask: SubscriptionRestoreTask
        var cancelled = false
        var verified: Purchase? = null

        override fun onResume() {
            super.onResume()
            restoreTask = SubscriptionRestoreTask(this, this)
            restoreTask.billingClient.startConnection(SubscriptionConnectionListener(restoreTask))
        }

        override fun onPurchased(purchase: Purchase) {
            // Only purchases in the PURCHASED state are verified; any other state is ignored here.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) PurchaseAcknowledger(this, this).verifyPurchase(purchase)
        }

        override fun onPurchaseVerified(purchase: Purchase) {
            verified = purchase
            // Acknowledges only a purchase not yet acknowledged. AcknowledgeListener is passed as
            // a single object.
            if (!purchase.isAcknowledged) restoreTask.billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(), AcknowledgeListener)
        }

        override fun onCancelled() {
            cancelled = true
            val prefs = SecurePrefs(this)
            // Passes the stored token, the expiry parsed as a long, the constant 1 and the stored
            // status.
            SubscriptionChecker(this).checkSubscription(prefs, prefs.readValue(prefs.subscriptionTokenTag).value,
                prefs.readValue(prefs.expirationDateTag).parseLong(), 1, prefs.readValue(prefs.subscriptionStatusTag).value)
        }
    }

    /**
     * Writes the four subscription values. The expiry is saved as a string and read back later
     * with parseLong.
     */
    private fun store(prefs: SecurePrefs, subscribed: Int, token: String, expiry: Long, status: String) {
        prefs.saveInt(prefs.subscribedTag, subscribed)
        prefs.saveString(prefs.subscriptionTokenTag, token)
        prefs.saveString(prefs.expirationDateTag, "$expiry")
        prefs.saveString(prefs.subscriptionStatusTag, status)
    }

    @Test
    fun restoreWithoutPurchaseCancelsAndResetsExpiredSubscription() {
        val controller = Robolectric.buildActivity(HostActivity::class.java).create()
        val prefs = SecurePrefs(controller.get())
        // The subscription expired one day ago (86,400,000 ms).
        store(prefs, 1, "old-token", System.currentTimeMillis() - 86_400_000L, "zenvilin_pro_monthly")

        controller.start().resume()
        // Idling runs the connection and query callbacks that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()

        // With no purchase found, onCancelled ran, and the checker reset the expired values to 0,
        // "0" and "not_subscribed".
        assertTrue(controller.get().cancelled)
        assertEquals(0, prefs.readValue(prefs.subscribedTag).parseValue())
        assertEquals("0", prefs.readValue(prefs.subscriptionTokenTag).value)
        assertEquals("not_subscribed", prefs.readValue(prefs.subscriptionStatusTag).value)
    }

    @Test
    fun addedPurchaseIsVerifiedSavedAndAcknowledged() {
        val controller = Robolectric.buildActivity(HostActivity::class.java).create()
        val host = controller.get()
        // Sign-in is needed because verification sends the stored user id and token, and a user
        // that never signed up is refused, as the last test shows.
        val prefs = BackendSupport.signIn(host)
        store(prefs, 0, "0", 0L, "not_subscribed")
        val token = "purchase-token-${System.nanoTime()}"
        // This test purchase is what the restore task finds on resume.
        BillingClient.addTestPurchase(host, "zenvilin_pro_half_annual", token)

        controller.start().resume()
        // First wait for the backend to verify the purchase, then idle so the acknowledgement
        // callback runs.
        BackendSupport.await { host.verified }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, prefs.readValue(prefs.subscribedTag).parseValue())
        assertEquals(token, prefs.readValue(prefs.subscriptionTokenTag).value)
        assertEquals("zenvilin_pro_half_annual", prefs.readValue(prefs.subscriptionStatusTag).value)
        val expiry = prefs.readValue(prefs.expirationDateTag).parseLong() - System.currentTimeMillis()
        // A half-annual expiry falls between 170 and 185 days ahead.
        assertTrue(expiry in 170 * 86_400_000L..185 * 86_400_000L)
        assertTrue(host.restoreTask.billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList.single().isAcknowledged)
    }

    @Test
    fun purchaseFlowWithoutPurchaseLeavesUserUnsubscribed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val prefs = SecurePrefs(activity)
        store(prefs, 0, "0", 0L, "not_subscribed")
        // Trial mode is set to 0 here so the assert below can show the flow did not change it.
        prefs.saveInt(prefs.trialModeTag, 0)
        var loaded: List<SkuDetails>? = null
        val billing = SubscriptionBilling(activity, object : SkuDetailsCallback {
            override fun onSkuLoaded(skuDetails: List<SkuDetails>) { loaded = skuDetails }
        })
        // Only the annual SKU is requested, so the loaded list holds exactly one entry.
        billing.skuList.add(activity.getString(R.string.annual_subscription_sku))
        billing.billingClient.startConnection(SubscriptionSetupListener(billing))
        shadowOf(Looper.getMainLooper()).idle()

        val annual = loaded!!.single()
        // No test purchase was added, so the flow ends without a purchase and the stored values
        // stay as seeded.
        billing.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(annual).build())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, prefs.readValue(prefs.subscribedTag).parseValue())
        assertEquals(0, prefs.readValue(prefs.trialModeTag).parseValue())
        assertEquals("not_subscribed", prefs.readValue(prefs.subscriptionStatusTag).value)
    }

    @Test
    fun verificationRefusedForUserNotSignedUpSavesNothing() {
        Backend.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val prefs = SecurePrefs(activity)
        // A user id and token of "0" belong to no signed-up user.
        prefs.saveString(prefs.userIdTag, "0")
        prefs.saveString(prefs.userTokenTag, "0")
        store(prefs, 0, "0", 0L, "not_subscribed")
        BillingClient.addTestPurchase(activity, "zenvilin_pro_monthly", "purchase-token-2")
        // A separate billing client is built only to read back the test purchase to verify.
        val purchase = BillingClient.newBuilder(activity).setListener { _, _ -> }.enablePendingPurchases().build()
            .queryPurchases(BillingClient.SkuType.SUBS).purchasesList.single()

        var error: VolleyError? = null
        PurchaseVerifier(activity, object : PurchaseResultCallback {
            override fun onUserUpdated(user: VolleyError) { error = user }
            // Reaching the success callback fails the test.
            override fun onPurchaseRestored(purchase: Purchase) = fail("verified")
        }).verifyPurchase(purchase)

        assertEquals(401, BackendSupport.await { error }.networkResponse.statusCode)
        assertEquals(0, prefs.readValue(prefs.subscribedTag).parseValue())
        assertEquals("0", prefs.readValue(prefs.subscriptionTokenTag).value)
    }
}
