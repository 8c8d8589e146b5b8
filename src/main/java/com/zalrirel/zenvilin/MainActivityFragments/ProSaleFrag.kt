/*
 * Shows a subscription offer dialog with three plan cards (yearly, six-month and monthly), fills
 * in their prices from the billing SKU list, and starts a purchase or a plan replacement for the
 * card the user picks. onCreateView binds every required view by hand, creates SubscriptionBilling
 * with the list of SKUs to query, and leaves the purchase button disabled.
 * skuDetailsListener.onSkuLoaded then stores each plan's SkuDetails, writes prices and savings
 * percentages, and enables the button. Card taps go through onClick, which moves the selection
 * held in activeConstraint and has updateActiveConstraint restyle the cards. A button tap builds
 * BillingFlowParams from the selected plan and the stored subscription status, dismisses the
 * dialog and launches the flow, while an ad-text pager auto-scrolls through a Handler that
 * onDestroyView stops.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewpager2.widget.ViewPager2
import app.billing.SubscriptionBilling
import app.billing.SubscriptionSetupListener
import app.common.core.binding.MonthOfferBinding
import app.common.core.binding.ProSaleBinding
import app.common.core.binding.SixMonthOfferBinding
import app.common.core.binding.YearlyOfferBinding
import billing.callback.SkuDetailsCallback
import app.gallery.ProSaleTextAdapter
import app.zenvilin.search.AutoScrollTask
import app.userprefs.RemoteConfigHandler
import app.userprefs.SecurePrefs
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalrirel.zenvilin.R
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * The fragment is its own click listener for the three plan cards and the purchase button, so
 * onClick tells them apart only by view id.
 */
class ProSaleFrag : AppCompatDialogFragment(), View.OnClickListener{

    /**
     * Holds the hand-built view binding. It is set near the end of onCreateView and reset to null
     * in onDestroyView, so every binding!! access elsewhere in the class assumes it runs between
     * those two points.
     */
    var binding: ProSaleBinding? = null

    /** Runs the ad pager's auto-scroll while the view exists. */
    private var autoScrollHandler: Handler? = null

    /**
     * Assigned in onCreateView to the SubscriptionBilling created there. onClick reads its
     * billingClient to launch the purchase, so this must be set before the purchase button can be
     * used.
     */
    lateinit var billingSubscribeManager: SubscriptionBilling

    /**
     * Receives the loaded SKU list. It is nullable so onDestroyView can drop the fragment's
     * reference. The object reaches SubscriptionBilling only through the constructor call in
     * onCreateView.
     */
    var skuDetailsListener: SkuDetailsCallback? = object : SkuDetailsCallback {
        override fun onSkuLoaded(skuDetailsList: List<SkuDetails?>?) {
            // Skips the whole update when the fragment is detached or being removed, or when the
            // list is null. In each of those cases button2 stays disabled, as onCreateView left
            // it.
            if (this@ProSaleFrag.isAdded && skuDetailsList != null && !isRemoving) {

                // Enabling and wiring the purchase button only here keeps it unclickable until a
                // SKU list has been processed and the plan SkuDetails fields have had their chance
                // to be stored.
                binding!!.button2.isEnabled = true
                binding!!.button2.setOnClickListener(this@ProSaleFrag)

                // requireView throws if the fragment has no view. The lookups below search from
                // the root by id, which also reaches the views inside the three plan cards.
                val view = requireView()

                // Defaults used when a plan is missing from the loaded list
                var yearly = 10.0f
                var halfYear = 15.0f
                // With all three defaults the savings lines read 44 for yearly ((18 - 10) / 18 =
                // 0.444) and 17 for six months ((18 - 15) / 18 = 0.167). A default is replaced
                // only when its plan's SKU is matched below.
                var monthly = 18.0f

                // Each entry is compared with the three plan SKU strings. Null entries, and SKUs
                // that match none of them, fall through every branch and are ignored. These
                // include the free-trial SKU and the remote-config SKU also queried in
                // onCreateView, unless either equals a plan SKU. If a SKU appears twice, the later
                // entry overwrites the stored SkuDetails and the texts.
                skuDetailsList.forEach{
                    if (it?.sku == getString(R.string.annual_subscription_sku)){
                        // This branch is the only place yearlySkuDetail is assigned. onClick reads
                        // it when the yearly card is selected.
                        yearlySkuDetail = it
                        view.findViewById<TextView>(R.id.yearly_ad_text).text = it.description
                        view.findViewById<TextView>(R.id.yealr_total_price).text = it.price

                        // priceAmountMicros is the price times 1,000,000. For example, 59,990,000
                        // micros gives 59.99, and dividing by 12 gives about 4.999 per month.
                        yearly = (it.priceAmountMicros.toFloat()/1000000) / 12

                        // String.format with "%.2f" rounds to two decimals using the default
                        // locale, so 4.999 shows as 5.00 and some locales print a comma instead of
                        // a dot. The text is the currency code, a space, the amount and the unit
                        // suffix string.
                        view.findViewById<TextView>(R.id.pearly_price_per_month).text =
                            (it.priceCurrencyCode + " " + String.format("%.2f", yearly) + getString(R.string.price_unit_identifier)  )

                    } else if (it?.sku == getString(R.string.half_annual_subscription_sku)){
                        // Stored for onClick's six-month branch. It is assigned only here.
                        half_year_sku_detail = it
                        view.findViewById<TextView>(R.id.six_month_ad_text).text = it.description
                        view.findViewById<TextView>(R.id.pro_sale_offer_total_price).text = it.price

                        // The six-month price is spread over 6 months. For example, 35,990,000
                        // micros gives 35.99, and 35.99 / 6 is about 5.998 per month.
                        halfYear = (it.priceAmountMicros.toFloat() / 1000000) / 6

                        view.findViewById<TextView>(R.id.pro_sale_price_to_unit).text =
                            (it.priceCurrencyCode + " " + String.format("%.2f", halfYear) + getString(R.string.price_unit_identifier)  )
                    } else if (it?.sku == getString(R.string.monthly_subscription_sku)){
                        // Stored for onClick's final branch. That branch is used when the monthly
                        // card is selected and also whenever the selection is neither of the other
                        // two cards.
                        monthly_sku_detail = it

                        view.findViewById<TextView>(R.id.month_offer_ad_text).text = it.description
                        view.findViewById<TextView>(R.id.month_offer_total_price).text = it.price
                        // Unlike the other two plans, the per-month text reuses the
                        // store-formatted price string instead of a computed amount, because a
                        // one-month price needs no division.
                        view.findViewById<TextView>(R.id.montly_price_unit).text =
                            it.price + getString(R.string.price_unit_identifier)

                        // Kept as a raw float because it is the denominator of both savings
                        // percentages below.
                        monthly = (it.priceAmountMicros.toFloat() / 1000000)

                    }
                }


                // These log the per-month figures actually used below, including any defaults left
                // in place when a plan was missing from the list.
                Log.d("Price", "Yearly Unit Price: ${yearly}")
                Log.d("Price", "Semi Annual Price : ${halfYear}")
                Log.d("Price", "Monthly Price : ${monthly}")

                // The let blocks only give the values names: it is the monthly price, it1 the
                // yearly per-month price and it2 the six-month per-month price. Both savings use
                // the same formula, (monthly - perMonth) / monthly.
                monthly.let {
                    yearly.let { it1 ->

                        val yearlyBargainAmount = (it - it1) / (it)

                        Log.d("Price" , "Yearly Bargain Amount : $yearlyBargainAmount")

                        // With a monthly price of 9.99 and a yearly per-month price of 4.999, the
                        // fraction is (9.99 - 4.999) / 9.99 = 0.4996. Times 100 that rounds to 50,
                        // so the text is the save string followed by " % 50". A per-month price
                        // above the monthly one would give a negative number.
                        view.findViewById<TextView>(R.id.yearly_sale_offer_bargain_amount).text =
                            (getString(R.string.save_amount) + " % " + (yearlyBargainAmount * 100).roundToInt())
                    }
                    halfYear.let { it2 ->

                        val halfYearBargainAmount = (it - it2) / (it)

                        Log.d("Price" , "Monthly Bargain Amount : $halfYearBargainAmount")

                        // With a monthly price of 9.99 and a six-month per-month price of 5.998,
                        // the fraction is (9.99 - 5.998) / 9.99 = 0.3996, which shows as 40.
                        view.findViewById<TextView>(R.id.pro_sale_offer_bargain_amount).text =
                            (getString(R.string.save_amount) + " % " + (halfYearBargainAmount * 100).roundToInt())
                    }
                }

                // Set after the loop, whether or not the monthly SKU was found.
                view.findViewById<TextView>(R.id.monthly_standart_price).text = getString(R.string.standart_price)


            }
        }
    }

    /**
     * The plan card currently selected. onCreateView sets it to the six-month card before any
     * click can happen, onClick replaces it on card taps, and the purchase branch compares it by
     * reference with the card roots to choose the plan.
     */
    lateinit var activeConstraint: ConstraintLayout
    /**
     * Each of the three SkuDetails fields is assigned only inside onSkuLoaded when its SKU is
     * matched. Reading one that was never assigned throws UninitializedPropertyAccessException.
     */
    lateinit var yearlySkuDetail: SkuDetails
    lateinit var half_year_sku_detail: SkuDetails
    lateinit var monthly_sku_detail: SkuDetails

    /**
     * Rebuilt on each purchase-button click and passed straight to launchBillingFlow.
     */
    lateinit var flowParams : BillingFlowParams

    /**
     * Gives the card held in activeConstraint the price-tag background. Then, based on the id
     * passed in, it clears the other two cards' backgrounds and shows only the selected card's ad
     * text. Callers must assign activeConstraint to the card with that id first, because the field
     * receives the highlight while the id decides which cards are cleared. Any id other than the
     * yearly or six-month root, including the monthly root, takes the else branch.
     */
    fun updateActiveConstraint(activeConstraintId: Int){

        activeConstraint.background = resources.getDrawable(R.drawable.pro_sale_price_tag, null)

        when(activeConstraintId){
            binding!!.sixMonthOffer.root.id -> {
                binding!!.yearlyOffer.root.background= null
                // INVISIBLE, rather than GONE, keeps the hidden ad text's space in the layout, so
                // card sizes do not change when the selection moves.
                binding!!.yearlyOffer.yearlyAdText.visibility = View.INVISIBLE

                binding!!.sixMonthOffer.sixMonthAdText.visibility = View.VISIBLE

                binding!!.monthOffer.root.background = null
                binding!!.monthOffer.monthOfferAdText.visibility = View.INVISIBLE
            }

            binding!!.yearlyOffer.root.id -> {
                binding!!.sixMonthOffer.root.background= null
                binding!!.sixMonthOffer.sixMonthAdText.visibility = View.INVISIBLE

                binding!!.yearlyOffer.yearlyAdText.visibility = View.VISIBLE

                binding!!.monthOffer.root.background = null
                binding!!.monthOffer.monthOfferAdText.visibility = View.INVISIBLE
            }

            else -> {
                binding!!.sixMonthOffer.root.background= null
                binding!!.yearlyOffer.root.background= null
                binding!!.sixMonthOffer.sixMonthAdText.visibility = View.INVISIBLE
                binding!!.yearlyOffer.yearlyAdText.visibility = View.INVISIBLE

                binding!!.monthOffer.monthOfferAdText.visibility = View.VISIBLE

            }
        }



    }

    /**
     * A card tap only swaps activeConstraint. A purchase-button tap reads the stored subscription,
     * builds flowParams for the selected card, dismisses the dialog and launches billing. Every
     * path ends with updateActiveConstraint, so a click from any other view just restyles the
     * current selection.
     */
    override fun onClick(clickedView: View?) {


        if (clickedView?.id == binding!!.yearlyOffer.root.id){
            activeConstraint = binding!!.yearlyOffer.root
        } else if (clickedView?.id == binding!!.sixMonthOffer.root.id){
            activeConstraint = binding!!.sixMonthOffer.root
        } else if (clickedView?.id == binding!!.monthOffer.root.id){
            activeConstraint = binding!!.monthOffer.root
        } else if (clickedView?.id == binding!!.button2.id) {

            // Status and token are read fresh from SecurePrefs on every purchase click, so a
            // subscription saved since the dialog opened is taken into account.
            val context = requireActivity()
            val userStore = SecurePrefs(context)


            val subsStatus = userStore.readValue(userStore.subscriptionStatusTag).value
            val subsTokenId = userStore.readValue(userStore.subscriptionTokenTag).value

            // Users on a shorter plan get their current subscription replaced
            flowParams = if (this.activeConstraint == binding!!.yearlyOffer.root) {

                // When the stored status equals the half-annual or monthly SKU, setOldSku passes
                // that SKU and the saved purchase token, so the new purchase replaces the current
                // subscription. Any other status value, including null, starts a plain purchase.
                // The token is asserted with !!, so a matching status saved without a token throws
                // here.
                when (subsStatus){
                    // The same two SKUs trigger replacement in all three branches, including when
                    // the stored plan is the one being bought again.
                    getString(R.string.half_annual_subscription_sku), getString(R.string.monthly_subscription_sku) -> {

                        BillingFlowParams.newBuilder().apply {
                            setOldSku(subsStatus, subsTokenId!!)
                            setSkuDetails(yearlySkuDetail)
                        }.build()

                    } else -> {

                        BillingFlowParams.newBuilder().apply {
                            setSkuDetails(yearlySkuDetail)
                        }.build()

                    }
                }


            } else if (this.activeConstraint == binding!!.sixMonthOffer.root){

                when (subsStatus){
                    getString(R.string.half_annual_subscription_sku), getString(R.string.monthly_subscription_sku) -> {

                        BillingFlowParams.newBuilder().apply {
                            setOldSku(subsStatus, subsTokenId!!)
                            setSkuDetails(half_year_sku_detail)
                        }.build()

                    } else -> {

                     BillingFlowParams.newBuilder().apply {
                         setSkuDetails(half_year_sku_detail)
                     }.build()

                    }
                }

            } else {

                when (subsStatus){
                    getString(R.string.half_annual_subscription_sku), getString(R.string.monthly_subscription_sku) -> {

                        BillingFlowParams.newBuilder().apply {
                            setOldSku(subsStatus, subsTokenId!!)
                            setSkuDetails(monthly_sku_detail)
                        }.build()

                    } else -> {

                        BillingFlowParams.newBuilder().apply{
                            setSkuDetails(monthly_sku_detail)
                        }.build()
                    }
                }

            }

            // The dialog is dismissed before the flow starts. launchBillingFlow still receives the
            // host activity through a second requireActivity call.
            dismiss()

            // The BillingResult returned by launchBillingFlow is not read here.
            billingSubscribeManager.billingClient.launchBillingFlow(requireActivity(), flowParams)
        }

        // Runs after every click, the purchase button included, so the last selection is restyled
        // even as the dialog dismisses.
        updateActiveConstraint(activeConstraint.id)

    }

    /**
     * Holds the tab strategy shared by every instance; it keeps no state of its own.
     */
    companion object{

        /**
         * TabLayoutMediator requires a configuration strategy. This one leaves each tab without
         * text or icon, while the mediator still creates one tab per page and keeps the selected
         * tab in step with the pager.
         */
        object NoOpTabConfigurator : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                // nothing
            }
        }

    }

    /**
     * Builds ProSaleBinding by hand. Each required view is looked up in a fixed order, and the
     * first one found null stores its id in missingId and ends the chain. Only when all are
     * present does the method wire billing, the pager, the tabs and the click listeners and return
     * the root. Otherwise control falls out of the nesting to the throw at the end.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        // Inflated without attaching to the container; the returned view is attached by the
        // fragment machinery.
        val view = inflater.inflate(R.layout.pro_sale, container, false)

        // Id of the first required view that is missing from the layout
        val missingId: Int

        // Top-level views are searched from the root. Each card's inner views are searched inside
        // that card's own view, so they are taken from within the right card.
        val button2 = view.findViewById<Button>(R.id.button2)
        if (button2 == null) {
            missingId = R.id.button2
        }
        else {
            val cardView5 = view.findViewById<CardView>(R.id.cardView5)
            if (cardView5 == null) {
                missingId = R.id.cardView5
            }
            else {
                // The card is looked up as a plain View and later cast to ConstraintLayout, which
                // throws ClassCastException if the card's root is of another type.
                val monthOffer = view.findViewById<View?>(R.id.month_offer)
                if (monthOffer == null) {
                    missingId = R.id.month_offer
                }
                else {
                    val guideline18 = monthOffer.findViewById<Guideline?>(R.id.guideline18)
                    if (guideline18 == null) {
                        missingId = R.id.guideline18
                    }
                    else {
                        val monthOfferAdText = monthOffer.findViewById<TextView?>(R.id.month_offer_ad_text)
                        if (monthOfferAdText == null) {
                            missingId = R.id.month_offer_ad_text
                        }
                        else {
                            val monthOfferTotalPrice = monthOffer.findViewById<TextView?>(R.id.month_offer_total_price)
                            if (monthOfferTotalPrice == null) {
                                missingId = R.id.month_offer_total_price
                            }
                            else {
                                val monthlyOfferTimeSpan = monthOffer.findViewById<TextView?>(R.id.monthly_offer_time_span)
                                if (monthlyOfferTimeSpan == null) {
                                    missingId = R.id.monthly_offer_time_span
                                }
                                else {
                                    val monthlyStandartPrice = monthOffer.findViewById<TextView?>(R.id.monthly_standart_price)
                                    if (monthlyStandartPrice == null) {
                                        missingId = R.id.monthly_standart_price
                                    }
                                    else {
                                        val montlyOfferUnit = monthOffer.findViewById<TextView?>(R.id.montly_offer_unit)
                                        if (montlyOfferUnit == null) {
                                            missingId = R.id.montly_offer_unit
                                        }
                                        else {
                                            val montlyPriceUnit = monthOffer.findViewById<TextView?>(R.id.montly_price_unit)
                                            if (montlyPriceUnit == null) {
                                                missingId = R.id.montly_price_unit
                                            }
                                            else {
                                                // MonthOfferBinding takes the card as its
                                                // ConstraintLayout root and receives the same card
                                                // view again as a further argument, alongside the
                                                // seven views found inside it.
                                                val monthOfferBinding = MonthOfferBinding(monthOffer as ConstraintLayout,
                                                    guideline18, monthOffer, monthOfferAdText, monthOfferTotalPrice,
                                                    monthlyOfferTimeSpan, monthlyStandartPrice,
                                                    montlyOfferUnit, montlyPriceUnit)
                                                // From here the lookups return to the root view for
                                                // the dialog-level views.
                                                val noThanksButton = view.findViewById<TextView?>(R.id.no_thanks_button)
                                                if (noThanksButton == null) {
                                                    missingId = R.id.no_thanks_button
                                                }
                                                else {
                                                    val offerContainer = view.findViewById<ConstraintLayout?>(R.id.offer_container)
                                                    if (offerContainer == null) {
                                                        missingId = R.id.offer_container
                                                    }
                                                    else {
                                                        val proSaleAdImg = view.findViewById<ImageView?>(R.id.pro_sale_ad_img)
                                                        if (proSaleAdImg == null) {
                                                            missingId = R.id.pro_sale_ad_img
                                                        }
                                                        else {
                                                            val proSaleAppName = view.findViewById<TextView?>(R.id.pro_sale_app_name)
                                                            if (proSaleAppName == null) {
                                                                missingId = R.id.pro_sale_app_name
                                                            }
                                                            else {
                                                                val sixMonthOffer = view.findViewById<View?>(R.id.six_month_offer)
                                                                if (sixMonthOffer == null) {
                                                                    missingId = R.id.six_month_offer
                                                                }
                                                                else {
                                                                    val guideline16 = sixMonthOffer.findViewById<Guideline?>(R.id.guideline16)
                                                                    if (guideline16 == null) {
                                                                        missingId = R.id.guideline16
                                                                    }
                                                                    else {
                                                                        val proSaleOfferBargainAmount = sixMonthOffer.findViewById<TextView?>(R.id.pro_sale_offer_bargain_amount)
                                                                        if (proSaleOfferBargainAmount == null) {
                                                                            missingId = R.id.pro_sale_offer_bargain_amount
                                                                        }
                                                                        else {
                                                                            val proSaleOfferTimeSpan = sixMonthOffer.findViewById<TextView?>(R.id.pro_sale_offer_time_span)
                                                                            if (proSaleOfferTimeSpan == null) {
                                                                                missingId = R.id.pro_sale_offer_time_span
                                                                            }
                                                                            else {
                                                                                val proSaleOfferTimeUnit = sixMonthOffer.findViewById<TextView?>(R.id.pro_sale_offer_time_unit)
                                                                                if (proSaleOfferTimeUnit == null) {
                                                                                    missingId = R.id.pro_sale_offer_time_unit
                                                                                }
                                                                                else {
                                                                                    val proSaleOfferTotalPrice = sixMonthOffer.findViewById<TextView?>(R.id.pro_sale_offer_total_price)
                                                                                    if (proSaleOfferTotalPrice == null) {
                                                                                        missingId = R.id.pro_sale_offer_total_price
                                                                                    }
                                                                                    else {
                                                                                        val proSalePriceToUnit = sixMonthOffer.findViewById<TextView?>(R.id.pro_sale_price_to_unit)
                                                                                        if (proSalePriceToUnit == null) {
                                                                                            missingId = R.id.pro_sale_price_to_unit
                                                                                        }
                                                                                        else {
                                                                                            val sixMonthAdText = sixMonthOffer.findViewById<TextView?>(R.id.six_month_ad_text)
                                                                                            if (sixMonthAdText == null) {
                                                                                                missingId = R.id.six_month_ad_text
                                                                                            }
                                                                                            else {
                                                                                                // SixMonthOfferBinding is built from the card root
                                                                                                // and the seven views found inside it.
                                                                                                val sixMonthOfferBinding = SixMonthOfferBinding(sixMonthOffer as ConstraintLayout,
                                                                                                    guideline16, proSaleOfferBargainAmount,
                                                                                                    proSaleOfferTimeSpan, proSaleOfferTimeUnit, proSaleOfferTotalPrice,
                                                                                                    proSalePriceToUnit, sixMonthAdText)
                                                                                                val tabLayout3 = view.findViewById<TabLayout?>(R.id.tabLayout3)
                                                                                                if (tabLayout3 == null) {
                                                                                                    missingId = R.id.tabLayout3
                                                                                                }
                                                                                                else {
                                                                                                    val textView26 = view.findViewById<TextView?>(R.id.textView26)
                                                                                                    if (textView26 == null) {
                                                                                                        missingId = R.id.textView26
                                                                                                    }
                                                                                                    else {
                                                                                                        val textView27 = view.findViewById<TextView?>(R.id.textView27)
                                                                                                        if (textView27 == null) {
                                                                                                            missingId = R.id.textView27
                                                                                                        }
                                                                                                        else {
                                                                                                            val textView28 = view.findViewById<TextView?>(R.id.textView28)
                                                                                                            if (textView28 == null) {
                                                                                                                missingId = R.id.textView28
                                                                                                            }
                                                                                                            else {
                                                                                                                val textView29 = view.findViewById<TextView?>(R.id.textView29)
                                                                                                                if (textView29 == null) {
                                                                                                                    missingId = R.id.textView29
                                                                                                                }
                                                                                                                else {
                                                                                                                    val viewPager = view.findViewById<ViewPager2?>(R.id.viewPager)
                                                                                                                    if (viewPager == null) {
                                                                                                                        missingId = R.id.viewPager
                                                                                                                    }
                                                                                                                    else {
                                                                                                                        val yearlyOffer = view.findViewById<View?>(R.id.yearly_offer)
                                                                                                                        if (yearlyOffer == null) {
                                                                                                                            missingId = R.id.yearly_offer
                                                                                                                        }
                                                                                                                        else {
                                                                                                                            val guideline17 = yearlyOffer.findViewById<Guideline?>(R.id.guideline17)
                                                                                                                            if (guideline17 == null) {
                                                                                                                                missingId = R.id.guideline17
                                                                                                                            }
                                                                                                                            else {
                                                                                                                                val pearlyPricePerMonth = yearlyOffer.findViewById<TextView?>(R.id.pearly_price_per_month)
                                                                                                                                if (pearlyPricePerMonth == null) {
                                                                                                                                    missingId = R.id.pearly_price_per_month
                                                                                                                                }
                                                                                                                                else {
                                                                                                                                    val yealrTotalPrice = yearlyOffer.findViewById<TextView?>(R.id.yealr_total_price)
                                                                                                                                    if (yealrTotalPrice == null) {
                                                                                                                                        missingId = R.id.yealr_total_price
                                                                                                                                    }
                                                                                                                                    else {
                                                                                                                                        val yearlyAdText = yearlyOffer.findViewById<TextView?>(R.id.yearly_ad_text)
                                                                                                                                        if (yearlyAdText == null) {
                                                                                                                                            missingId = R.id.yearly_ad_text
                                                                                                                                        }
                                                                                                                                        else {
                                                                                                                                            val yearlySaleOfferBargainAmount = yearlyOffer.findViewById<TextView?>(R.id.yearly_sale_offer_bargain_amount)
                                                                                                                                            if (yearlySaleOfferBargainAmount == null) {
                                                                                                                                                missingId = R.id.yearly_sale_offer_bargain_amount
                                                                                                                                            }
                                                                                                                                            else {
                                                                                                                                                val yearlyTimeSpan = yearlyOffer.findViewById<TextView?>(R.id.yearly_time_span)
                                                                                                                                                if (yearlyTimeSpan == null) {
                                                                                                                                                    missingId = R.id.yearly_time_span
                                                                                                                                                }
                                                                                                                                                else {
                                                                                                                                                    val yearlyUnit = yearlyOffer.findViewById<TextView?>(R.id.yearly_unit)
                                                                                                                                                    if (yearlyUnit == null) {
                                                                                                                                                        missingId = R.id.yearly_unit
                                                                                                                                                    }
                                                                                                                                                    else {
                                                                                                                                                        // As with the monthly card, the yearly card view is
                                                                                                                                                        // passed both as the root and again as a later
                                                                                                                                                        // argument.
                                                                                                                                                        val yearlyOfferBinding = YearlyOfferBinding(yearlyOffer as ConstraintLayout,
                                                                                                                                                            guideline17, pearlyPricePerMonth, yealrTotalPrice, yearlyAdText, yearlyOffer,
                                                                                                                                                            yearlySaleOfferBargainAmount, yearlyTimeSpan, yearlyUnit)
                                                                                                                                                        // The root is cast to ConstraintLayout. The outer
                                                                                                                                                        // binding joins the three card bindings with the
                                                                                                                                                        // dialog-level views, and from here on the code
                                                                                                                                                        // reaches views through it.
                                                                                                                                                        val proSaleBinding = ProSaleBinding(view as ConstraintLayout, button2,
                                                                                                                                                            cardView5, monthOfferBinding, noThanksButton, offerContainer, proSaleAdImg, proSaleAppName,
                                                                                                                                                            sixMonthOfferBinding, tabLayout3, textView26, textView27, textView28, textView29,
                                                                                                                                                            viewPager, yearlyOfferBinding)
                                                                                                                                                        // Stored before anything can call back into
                                                                                                                                                        // binding!!, such as updateActiveConstraint below, a
                                                                                                                                                        // pager page change or onSkuLoaded.
                                                                                                                                                        this.binding = proSaleBinding

                                                                                                                                                        // The same object as the inflated root, now reached
                                                                                                                                                        // through the binding. It shadows the outer view,
                                                                                                                                                        // which the throw path below uses instead.
                                                                                                                                                        val view = proSaleBinding.root

                                                                                                                                                        val analyticsBundle = Bundle()
                                                                                                                                                        // Logged every time the view is created, with an
                                                                                                                                                        // empty parameter bundle.
                                                                                                                                                        FirebaseAnalytics.getInstance(requireContext()).logEvent("Pro Dialog Opened", analyticsBundle)

                                                                                                                                                        // skuDetailsListener is handed over here. Its
                                                                                                                                                        // onSkuLoaded is where prices get filled in and
                                                                                                                                                        // button2 gets enabled.
                                                                                                                                                        val billingManager = SubscriptionBilling(requireActivity(), skuDetailsListener)
                                                                                                                                                        billingSubscribeManager = billingManager

                                                                                                                                                        // Register the SKUs to query, then connect to the billing client
                                                                                                                                                        if (billingManager.remoteConfigHandler == null) {
                                                                                                                                                            // The remote-config handler is created only if
                                                                                                                                                            // SubscriptionBilling has none, because the last SKU
                                                                                                                                                            // queued below is read from mFireBaseRemoteConfig.
                                                                                                                                                            billingManager.remoteConfigHandler = RemoteConfigHandler()
                                                                                                                                                            billingManager.mFireBaseRemoteConfig = billingManager.remoteConfigHandler!!.GetConfigInstance()
                                                                                                                                                        }
                                                                                                                                                        Log.d("Subscription", "Creating Sku List")
                                                                                                                                                        // Five SKUs are queued: the three plan SKUs matched
                                                                                                                                                        // in onSkuLoaded, the free-trial annual SKU, and the
                                                                                                                                                        // value stored under the remote-config key
                                                                                                                                                        // "active_annual_subscription_sku". The last two
                                                                                                                                                        // change nothing in onSkuLoaded unless they equal
                                                                                                                                                        // one of the plan SKUs.
                                                                                                                                                        billingManager.skuList.add(billingManager.context.getString(R.string.annual_subscription_sku))
                                                                                                                                                        billingManager.skuList.add(billingManager.context.getString(R.string.half_annual_subscription_sku))
                                                                                                                                                        billingManager.skuList.add(billingManager.context.getString(R.string.monthly_subscription_sku))
                                                                                                                                                        billingManager.skuList.add(billingManager.context.getString(R.string.free_trial_annual_subscription_sku))
                                                                                                                                                        billingManager.skuList.add(billingManager.mFireBaseRemoteConfig.getString("active_annual_subscription_sku"))
                                                                                                                                                        // The connection starts last, so the SKU list is
                                                                                                                                                        // complete before SubscriptionSetupListener receives
                                                                                                                                                        // the manager.
                                                                                                                                                        billingManager.billingClient.startConnection(SubscriptionSetupListener(billingManager))

                                                                                                                                                        val imageView = proSaleBinding.proSaleAdImg
                                                                                                                                                        // Starts with the page-0 image so the header matches
                                                                                                                                                        // the first page before any page change fires.
                                                                                                                                                        Glide.with(requireContext()).load(R.drawable.ic_ellipse_1).centerCrop().into(imageView)

                                                                                                                                                        val advertisement = resources.getStringArray(R.array.ad_text_array)
                                                                                                                                                        // Each entry of ad_text_array backs one pager page,
                                                                                                                                                        // and the same array size decides how many tabs the
                                                                                                                                                        // mediator creates.
                                                                                                                                                        val arrayAdapter = ProSaleTextAdapter(requireContext(), advertisement)

                                                                                                                                                        val viewPager2 = proSaleBinding.viewPager
                                                                                                                                                        viewPager2.setAdapter(arrayAdapter)

                                                                                                                                                        // Auto-scroll the ad pager every 3 seconds
                                                                                                                                                        val handler = Handler()
                                                                                                                                                        // The no-argument Handler binds to the looper of the
                                                                                                                                                        // thread running onCreateView, the main thread, so
                                                                                                                                                        // posted tasks run there. Keeping it in
                                                                                                                                                        // autoScrollHandler lets onDestroyView remove
                                                                                                                                                        // whatever is still queued.
                                                                                                                                                        autoScrollHandler = handler
                                                                                                                                                        // Ref.IntRef is a mutable int box, so AutoScrollTask
                                                                                                                                                        // works on one shared position counter that starts
                                                                                                                                                        // at 0.
                                                                                                                                                        val scrollPosition = Ref.IntRef()
                                                                                                                                                        scrollPosition.element = 0
                                                                                                                                                        // Posted with no delay, so AutoScrollTask first runs
                                                                                                                                                        // on a later turn of the main looper. It receives
                                                                                                                                                        // the pager, the position box, this handler and 3000
                                                                                                                                                        // ms.
                                                                                                                                                        handler.post(AutoScrollTask(viewPager2, scrollPosition, handler, 3000L))

                                                                                                                                                        val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                                                                                                                                                            override fun onPageSelected(position: Int) {
                                                                                                                                                                // Pages 0 to 3 each get their own image. Any further
                                                                                                                                                                // page, if ad_text_array has more than four entries,
                                                                                                                                                                // falls back to the page-0 image.
                                                                                                                                                                val imageResId = when (position) {
                                                                                                                                                                    0 -> R.drawable.ic_ellipse_1
                                                                                                                                                                    1 -> R.drawable.ic_ads
                                                                                                                                                                    2 -> R.drawable.ic_analytic
                                                                                                                                                                    3 -> R.drawable.ic_multi_search
                                                                                                                                                                    else -> R.drawable.ic_ellipse_1
                                                                                                                                                                }

                                                                                                                                                                // The callback can still fire after the fragment
                                                                                                                                                                // stops being added, so the image load is skipped in
                                                                                                                                                                // that case.
                                                                                                                                                                if (this@ProSaleFrag.isAdded) {
                                                                                                                                                                    Glide.with(this@ProSaleFrag.requireContext()).load(imageResId).centerCrop().into(this@ProSaleFrag.binding!!.proSaleAdImg)
                                                                                                                                                                }

                                                                                                                                                                Log.d("ViewPager", "My Position $position")
                                                                                                                                                            }
                                                                                                                                                        }

                                                                                                                                                        viewPager2.registerOnPageChangeCallback(onPageChangeCallback)

                                                                                                                                                        val tabLayout = proSaleBinding.tabLayout3
                                                                                                                                                        val noOpTabConfigurator = NoOpTabConfigurator
                                                                                                                                                        // attach links the tab strip to the pager;
                                                                                                                                                        // NoOpTabConfigurator leaves the tabs themselves
                                                                                                                                                        // blank.
                                                                                                                                                        TabLayoutMediator(tabLayout, viewPager2, noOpTabConfigurator).attach()

                                                                                                                                                        // The six-month card is preselected.
                                                                                                                                                        // activeConstraint must be set before
                                                                                                                                                        // updateActiveConstraint runs, because that method
                                                                                                                                                        // highlights whatever the field holds.
                                                                                                                                                        activeConstraint = proSaleBinding.sixMonthOffer.root
                                                                                                                                                        updateActiveConstraint(proSaleBinding.sixMonthOffer.root.id)

                                                                                                                                                        // All three cards route to onClick, which tells them
                                                                                                                                                        // apart by id.
                                                                                                                                                        proSaleBinding.sixMonthOffer.root.setOnClickListener(this)
                                                                                                                                                        proSaleBinding.yearlyOffer.root.setOnClickListener(this)
                                                                                                                                                        proSaleBinding.monthOffer.root.setOnClickListener(this)

                                                                                                                                                        // Stays disabled until onSkuLoaded enables it and
                                                                                                                                                        // sets its click listener.
                                                                                                                                                        proSaleBinding.button2.isEnabled = false



                                                                                                                                                        // The offer codes select the action: 0 dismisses the
                                                                                                                                                        // dialog, 1 opens the privacy policy link and 2
                                                                                                                                                        // opens the terms link.
                                                                                                                                                        proSaleBinding.noThanksButton.setOnClickListener(OfferClickListener(0, this))
                                                                                                                                                        proSaleBinding.privacyPolicyText.setOnClickListener(OfferClickListener(1, this))
                                                                                                                                                        proSaleBinding.termsOfUseText.setOnClickListener(OfferClickListener(2, this))

                                                                                                                                                        return view
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null. The message names the first missing view
        // by its full resource name, in the form package:id/entry, for example one ending in
        // id/button2.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * The window settings are applied on every resume, when the dialog's window exists. If there
     * is no dialog, the safe calls skip them.
     */
    override fun onResume() {
        super.onResume()
        // The full display width in pixels, so the dialog spans the screen horizontally while its
        // height follows the content.
        val widthPixels = requireContext().resources.displayMetrics.widthPixels
        val window = dialog?.window
        window?.setLayout(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The transparent window background leaves only the layout's own drawing visible. A dim
        // amount of 0.9 darkens whatever is behind the dialog almost fully.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0.9f)
    }



    /**
     * Maps an offer code to an action on the fragment. frag is typed Any and cast to ProSaleFrag
     * inside each branch, so any other object throws ClassCastException when clicked. Codes other
     * than 0, 1 and 2 do nothing.
     */
    class OfferClickListener(val offer: Int, val frag: Any) : View.OnClickListener{

        override fun onClick (view: View) {
            when(offer){
                0 -> (frag as ProSaleFrag).dismiss()
                // Opens the privacy policy URL string with ACTION_VIEW. startActivity throws
                // ActivityNotFoundException if no installed app can handle the URI.
                1 -> {

                    (frag as ProSaleFrag).startActivity(
                        Intent(Intent.ACTION_VIEW, (
                                Uri.parse(frag.getString(R.string.privacy_policy_url))))
                    )

                }
                // The same as the privacy branch, using the terms-of-use URL string.
                2 -> {

                    (frag as ProSaleFrag).startActivity(
                        Intent(Intent.ACTION_VIEW, (
                                Uri.parse(frag.getString(R.string.terms_of_use_url))))
                    )
                }
            }

        }
    }

    /**
     * Tears down what onCreateView set up for this view, in step with the view's lifetime.
     */
    override fun onDestroyView() {

        super.onDestroyView()

        // From here until the next onCreateView, any binding!! access in onClick, onSkuLoaded or
        // the page callback would throw.
        binding = null

        // The auto-scroll stops with the view; a new view starts its own.
        autoScrollHandler?.removeCallbacksAndMessages(null)

        // This clears only the fragment's own field. The reference SubscriptionBilling received in
        // onCreateView is not changed by it, so late calls still rely on the isAdded and
        // isRemoving check in onSkuLoaded.
        skuDetailsListener = null
    }

}
