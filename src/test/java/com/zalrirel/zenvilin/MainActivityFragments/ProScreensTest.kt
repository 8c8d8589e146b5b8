/*
 * Exercises the Pro purchase screen and the sale dialog inside MainActivity's navigation host: the
 * prices shown, the layout widths, the purchase outcome, the ad pager and the legal links. The
 * init block has to run first. It sends WorkManager to synchronous executors, stores first-launch
 * values with every subscription field cleared, and only then builds MainActivity, which reads
 * those values as it starts. prefs is declared after init because its initializer needs the
 * activity that init assigns. openPro and openSale navigate by destination id and idle the main
 * looper, so the new fragment is laid out before any view is read.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.auth.signup.BackendSupport
import app.userprefs.SecurePrefs
import com.android.billingclient.api.BillingClient
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProScreensTest {
    private val activity: MainActivity

    init {
        val app = RuntimeEnvironment.getApplication()
        val config = Configuration.Builder().setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor()).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        // the defaults a first launch stores
        SecurePrefs(Robolectric.buildActivity(android.app.Activity::class.java).get()).run {
            // Every flag, id, token and date is zeroed, so the activity starts with no user id and
            // no subscription.
            listOf(versionCodeTag, appOpenedTimesTag, subscribedTag, userIdTag, userTokenTag, cursorLastPositionTag,
                subscriptionTokenTag, expirationDateTag, trialModeTag).forEach { saveInt(it, 0) }
            saveString(subscriptionStatusTag, "not_subscribed")
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private val prefs = SecurePrefs(activity)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun nav() = Navigation.findNavController(activity, R.id.main_activity_host)

    private fun openPro(): View {
        nav().navigate(R.id.proFrag)
        idle()
        // The whole host view is returned, and the Pro screen's views are looked up inside it.
        return activity.findViewById<View>(R.id.main_activity_host)
    }

    private fun openSale(): ProSaleFrag {
        nav().navigate(R.id.proSaleFrag)
        idle()
        // ProSaleFrag belongs to the nav host's child fragment manager, not the activity's;
        // single() fails if none or more than one is attached.
        return activity.supportFragmentManager.findFragmentById(R.id.main_activity_host)!!
            .childFragmentManager.fragments.filterIsInstance<ProSaleFrag>().single()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Each card is laid out with a width and lies inside the screen's width. */
    private fun assertInScreenWidth(vararg cards: View) = cards.forEach { card ->
        val left = IntArray(2).also { card.getLocationOnScreen(it) }[0]
        // getLocationOnScreen fills x and then y, so index 0 is the left edge. On a 1,080 px
        // screen, a card at 16 px that is 1,048 px wide ends at 1,064 and passes; at 1,070 px wide
        // it would end at 1,086 and fail.
        assertTrue("${card.resources.getResourceEntryName(card.id)} at $left, ${card.width} px wide",
            card.width > 0 && left >= 0 && left + card.width <= activity.resources.displayMetrics.widthPixels)
    }

    @Test
    fun proScreenShowsTheAnnualPriceAndItsPurchaseEndsUnpaid() {
        val pro = openPro()
        // This is the annual plan, the same total that the sale dialog shows for the yearly offer.
        assertEquals("$119.88 / year", pro.text(R.id.free_trial_yearly_price))
        assertEquals(activity.getString(R.string.in_app_purchase), activity.findViewById<TextView>(R.id.toolbar_title).text)
        assertInScreenWidth(pro.findViewById(R.id.constraintLayout5), pro.findViewById(R.id.constraintLayout4),
            pro.findViewById(R.id.constraintLayout6), pro.findViewById(R.id.constraintLayout7))
        val goPro = pro.findViewById<Button>(R.id.go_pro_button)
        assertTrue(goPro.isEnabled)
        // No purchase is queued for the flow, so the click must leave every subscription value as
        // init stored it.
        goPro.performClick()
        idle()
        assertEquals(0, prefs.readValue(prefs.subscribedTag).parseValue())
        assertEquals(0, prefs.readValue(prefs.trialModeTag).parseValue())
        assertEquals("not_subscribed", prefs.readValue(prefs.subscriptionStatusTag).value)
    }

    @Test
    fun proScreenHandsAPurchaseTheFlowGivesToVerification() {
        BackendSupport.signIn(activity)
        val pro = openPro()
        // nanoTime makes the token differ on every run, so a stored match can only come from this
        // purchase.
        val token = "pro-token-${System.nanoTime()}"
        BillingClient.addTestPurchase(activity, activity.getString(R.string.annual_subscription_sku), token)
        pro.findViewById<Button>(R.id.go_pro_button).performClick()
        // Verification goes through the server, so the destination is awaited. Success must set
        // trial mode and subscribed to 1 and keep the purchase token.
        BackendSupport.await { nav().currentDestination?.id?.takeIf { it == R.id.verificationSuccess } }
        assertEquals(1, prefs.readValue(prefs.trialModeTag).parseValue())
        assertEquals(1, prefs.readValue(prefs.subscribedTag).parseValue())
        assertEquals(token, prefs.readValue(prefs.subscriptionTokenTag).value)
    }

    @Test
    fun saleDialogShowsThePlansPerMonthPricesAndSavings() {
        val view = openSale().requireView()
        // Each per-month price divides the total by its months: 119.88 / 12 = 9.99 and 71.94 / 6 =
        // 11.99. Savings compare with the monthly 17.99: 1 − 9.99/17.99 ≈ 44.5% and 1 −
        // 11.99/17.99 ≈ 33.4%, shown as 44 and 33.
        assertEquals(listOf("$119.88", "USD 9.99/mo", "Save % 44"),
            listOf(R.id.yealr_total_price, R.id.pearly_price_per_month, R.id.yearly_sale_offer_bargain_amount).map { view.text(it) })
        assertEquals(listOf("$71.94", "USD 11.99/mo", "Save % 33"),
            listOf(R.id.pro_sale_offer_total_price, R.id.pro_sale_price_to_unit, R.id.pro_sale_offer_bargain_amount).map { view.text(it) })
        assertEquals(listOf("$17.99", "$17.99/mo", "Standard price"),
            listOf(R.id.month_offer_total_price, R.id.montly_price_unit, R.id.monthly_standart_price).map { view.text(it) })
        assertTrue(view.findViewById<Button>(R.id.button2).isEnabled)
        assertInScreenWidth(view.findViewById(R.id.month_offer), view.findViewById(R.id.six_month_offer), view.findViewById(R.id.yearly_offer))
    }

    @Test
    fun saleDialogMovesTheSelectionScrollsItsTextsAndNoThanksClosesIt() {
        val sale = openSale()
        val binding = sale.binding!!
        // A selected card is marked by having a background. The six-month card starts selected,
        // and tapping the yearly card moves the background to it and shows only the yearly ad
        // text.
        assertTrue(binding.sixMonthOffer.root.background != null)
        binding.yearlyOffer.root.performClick()
        assertTrue(binding.yearlyOffer.root.background != null)
        assertNull(binding.sixMonthOffer.root.background)
        assertEquals(View.VISIBLE, binding.yearlyOffer.yearlyAdText.visibility)
        assertEquals(View.INVISIBLE, binding.sixMonthOffer.sixMonthAdText.visibility)

        val texts = activity.resources.getStringArray(R.array.ad_text_array)
        assertEquals(0, binding.viewPager.currentItem)
        // After three seconds of looper time the ad pager has advanced one page. Its first child
        // is a RecyclerView holding the pages, and the holder at position 1 shows the second
        // string of the array.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, binding.viewPager.currentItem)
        val page = (binding.viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(texts[1], (page as TextView).text)

        binding.noThanksButton.performClick()
        idle()
        assertFalse(sale.isAdded)
        // the auto-scroll ends with the dialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(1, binding.viewPager.currentItem)
    }

    @Test
    fun legalLinksOpenTheirUrls() {
        val pro = openPro()
        val privacy = activity.getString(R.string.privacy_policy_url)
        val terms = activity.getString(R.string.terms_of_use_url)
        // Both screens are opened first, and each of their four links is paired with the URL it
        // must open.
        val sale = openSale().requireView()
        for ((link, url) in listOf(pro.findViewById<View>(R.id.privacy_olicy) to privacy, pro.findViewById<View>(R.id.terms_of_use) to terms,
                sale.findViewById<View>(R.id.privacy_policy_text) to privacy, sale.findViewById<View>(R.id.terms_of_use_text) to terms)) {
            link.performClick()
            // nextStartedActivity removes the intent from Robolectric's record, so each pass sees
            // only the intent its own click started.
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(url, opened.dataString)
        }
    }
}
