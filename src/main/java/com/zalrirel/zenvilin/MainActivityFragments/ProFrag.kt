/*
 * Shows the subscription offer screen and drives the purchase of the annual plan through the Play
 * Billing client. onCreateView builds the binding, applies the remote-config layout variant and
 * starts a billing connection with the fragment passed as its listener. onSkuDetails then enables
 * the buy button, fills in the price and trial text, and wires the click to launchBillingFlow.
 * Purchase callbacks hand purchases to the verifier or acknowledger classes, acknowledge
 * unacknowledged ones through AcknowledgeListener, and navigate to the success or problem screen.
 * The button, the chosen SkuDetails and the remote config are fields set in onCreateView or
 * onSkuDetails and read by later callbacks.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import billing.listener.BillingListener
import app.billing.subscription.task.SubscriptionSyncTask
import billing.callback.PurchaseResultCallback
import billing.callback.PurchaseVerifiedCallback
import app.modules.main.databinding.ProBinding
import app.userprefs.RemoteConfigHandler
import app.userprefs.SecurePrefs
import app.userprefs.SubscriptionChecker
import app.userprefs.TextEncoder
import app.auth.signup.PurchaseAcknowledger
import app.auth.signup.PurchaseVerifier
import app.billing.subscription.SubscriptionConnectionListener
import com.android.volley.VolleyError
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zalrirel.zenvilin.R

class ProFrag : Fragment(), BillingListener, PurchaseVerifiedCallback, PurchaseResultCallback {
    private var _binding : ProBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the non-null
     * assertion throws.
     */
    private val binding get() = _binding!!

    private lateinit var billingSubscribeManager: SubscriptionSyncTask
    /**
     * Stays null until onSkuDetails finds a detail whose sku matches the remote-config key; the
     * buy click dereferences it with !!.
     */
    private  var selectedSkuDetails : SkuDetails? = null

    private lateinit var mFireBaseRemoteConfig : FirebaseRemoteConfig

    private lateinit var go_pro_button : Button

    /**
     * Lives on the fragment rather than the view, so it survives view recreation and is built only
     * once.
     */
    private var  remoteConfigHandler : RemoteConfigHandler? = null

    private val acknowledgeListener: AcknowledgePurchaseResponseListener = AcknowledgeListener

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val inflatedView = inflater.inflate(R.layout.fragment_pro, container, false)

        // Looks up a view of the layout, failing on the first one that is missing
        fun <T : View> findRequired(id: Int): T =
            inflatedView.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + inflatedView.resources.getResourceName(id))

        // The views are passed positionally, so their order must match the ProBinding constructor
        // parameters; a missing ID fails here with the resource name.
        _binding = ProBinding(
            inflatedView as ConstraintLayout,
            findRequired(R.id.ads_text_container),
            findRequired(R.id.and),
            findRequired(R.id.constraintLayout3),
            findRequired(R.id.constraintLayout4),
            findRequired(R.id.constraintLayout5),
            findRequired(R.id.constraintLayout6),
            findRequired(R.id.constraintLayout7),
            findRequired(R.id.first_ad_image),
            findRequired(R.id.first_ad_text),
            findRequired(R.id.first_ad_text_title),
            findRequired(R.id.free__trial_text),
            findRequired(R.id.free_trial_yearly_price),
            findRequired(R.id.go_pro_button),
            findRequired(R.id.guideline15),
            findRequired(R.id.guideline6),
            findRequired(R.id.guideline7),
            findRequired(R.id.guideline9),
            findRequired(R.id.imageView4),
            findRequired(R.id.imageView5),
            findRequired(R.id.privacy_olicy),
            findRequired(R.id.recurring_billing),
            findRequired(R.id.second_ad_text),
            findRequired(R.id.second_ad_title),
            findRequired(R.id.seond_ad_image),
            findRequired(R.id.terms_of_use),
            findRequired(R.id.textView),
            findRequired(R.id.textView4),
            findRequired(R.id.textView6),
            findRequired(R.id.textView7),
            findRequired(R.id.third_ad_image),
            findRequired(R.id.third_ad_text),
            findRequired(R.id.third_ad_title)
        )
        val view = binding.root

        // Kept as a field so onSkuDetails can enable it and attach the purchase click once billing
        // details arrive.
        go_pro_button = view.findViewById<Button>(R.id.go_pro_button)


        // Stays disabled if no SKU details ever arrive, since only onSkuDetails enables it and
        // onError does nothing.
        go_pro_button.isEnabled = false

        FirebaseAnalytics.getInstance(requireContext()).logEvent("ProFragOpened", Bundle())

        // The lateinit config is assigned only on the first view creation; later recreations reuse
        // the instance from that first pass.
        if(remoteConfigHandler == null) {
            remoteConfigHandler = RemoteConfigHandler()

            mFireBaseRemoteConfig = remoteConfigHandler!!.GetConfigInstance()
        }

        // In this mode the fifth column is hidden and the three remaining columns get 0.33 of the
        // width each, so three columns fill the row, and the images and texts are swapped for the
        // alternate set.
        if(mFireBaseRemoteConfig.getBoolean("orderFirstMode")){
            binding.constraintLayout5.visibility = View.GONE

            val params = binding.constraintLayout7.layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintPercentWidth = 0.33f
            binding.constraintLayout7.layoutParams = params

            val params4 = binding.constraintLayout4.layoutParams as ConstraintLayout.LayoutParams
            params4.matchConstraintPercentWidth = 0.33f
            binding.constraintLayout4.layoutParams = params4

            val params6 = binding.constraintLayout6.layoutParams as ConstraintLayout.LayoutParams
            params6.matchConstraintPercentWidth = 0.33f
            binding.constraintLayout6.layoutParams = params6

            Glide.with(requireContext()).load(R.drawable.pro_second_ad_image).into(binding.seondAdImage)
            binding.secondAdTitle.text = getString(R.string.find_similar)
            binding.secondAdText.text = getString(R.string.zenviLinTech)

            Glide.with(requireContext()).load(R.drawable.pro_third_ad_image).into(binding.thirdAdImage)
            binding.thirdAdTitle.text = getString(R.string.search_millions_of_accounts)
            binding.thirdAdText.text = getString(R.string.second_fragment_text)

            Glide.with(requireContext()).load(R.drawable.pro_header_image).into(binding.imageView4)
            binding.textView6.text = getString(R.string.fake_accounts)
            binding.textView7.text = getString(R.string.fake_account_text)

            binding.textView.text = getString(R.string.app_name)
            binding.textView4.text = getString(R.string.first_fragment_text)
        }

        // A one-element list holding the annual SKU from remote config; onSkuDetails matches
        // against the same key.
        val skuList = arrayListOf(mFireBaseRemoteConfig.getString("active_annual_subscription_sku"))

        // Creating an Instance of SubscriptionSyncTask
        billingSubscribeManager = SubscriptionSyncTask(requireContext(), this)
        billingSubscribeManager.skuList = skuList
        // Initiating Connection with the Google
        billingSubscribeManager.billingClient.startConnection(SubscriptionConnectionListener(billingSubscribeManager))

        // Codes 0 and 1 select the privacy policy and terms of use pages in LegalLinkListener.
        binding.privacyOlicy.setOnClickListener(LegalLinkListener(0, this))

        binding.termsOfUse.setOnClickListener(LegalLinkListener(1, this))

        return view
    }

    override fun onStart() {
        super.onStart()

        // The toolbar may be absent from the activity layout, hence the nullable lookup; the title
        // view is expected to exist.
        requireActivity().findViewById<Toolbar?>(R.id.activity_toolbar)?.visibility = View.VISIBLE

        requireActivity().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.in_app_purchase)

        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; any binding access after this throws until the next
        // onCreateView.
        _binding = null
    }

    override fun onSkuDetails(subscriptionSkuDetailsList: List<SkuDetails>) {
        // Skips all UI work when the fragment is detached or being removed, because requireContext
        // and the views would not be usable.
        if(isAdded && !isRemoving) {

            go_pro_button.isEnabled = true

            binding.freeTrialYearlyPrice.visibility = View.VISIBLE
            binding.freeTrialText.visibility = View.VISIBLE
            binding.recurringBilling.visibility = View.VISIBLE

            binding.privacyOlicy.visibility = View.VISIBLE
            binding.and.visibility = View.VISIBLE
            binding.termsOfUse.visibility = View.VISIBLE

            // The listener is attached before the loop below, but it only runs on a later click,
            // by which time selectedSkuDetails must already have been set by a matching SKU.
            go_pro_button.setOnClickListener {
                FirebaseAnalytics.getInstance(requireContext()).logEvent("GoProButtonClicked", Bundle().apply {
                    putString("place", "ProFrag")
                })

                val purchaseFlowParams =
                    BillingFlowParams.newBuilder()
                        .setSkuDetails(selectedSkuDetails!!)
                        .build()
                billingSubscribeManager.billingClient.launchBillingFlow(
                    requireActivity(),
                    purchaseFlowParams
                )
            }

            // If several details share the configured SKU the last one wins; a price string such
            // as "$9.99" is shown as "$9.99 / " followed by the year string resource.
            subscriptionSkuDetailsList.forEach { skuDetail ->
                Log.d("MESAJLARIM", "Sku Detail : ${skuDetail.freeTrialPeriod}")
                if (skuDetail.sku == mFireBaseRemoteConfig.getString("active_annual_subscription_sku")) {
                    selectedSkuDetails = skuDetail
                    val price = skuDetail.price
                    binding.freeTrialYearlyPrice.text = "$price / ${getString(R.string.year)}"
                }
            }

            val securePrefs = SecurePrefs(requireActivity())
            // The trial offer is shown only when the stored trial flag does not parse to 1,
            // meaning a value of 1 hides the trial text and keeps the default button label.
            if(securePrefs.readValue(securePrefs.trialModeTag).parseValue() != 1) {
                if(selectedSkuDetails?.freeTrialPeriod != null)
                    // A null period and an empty period both skip the trial labels; the shown day
                    // count comes from the free_trial_days remote-config value, not from the SKU
                    // period.
                    if((selectedSkuDetails?.freeTrialPeriod ?: "") != "") {

                        mFireBaseRemoteConfig.getBoolean("orderFirstMode")
                        binding.goProButton.text = getString(R.string.try_pro)
                        binding.freeTrialText.text =
                            getString(R.string.free_trial_text, mFireBaseRemoteConfig.getLong("free_trial_days"))
                    }
            }
        }
    }

    override fun onPurchaseRestored(purchase: Purchase) {

        // Navigates to the success screen before acknowledging, so the navigation does not wait
        // for the acknowledgement result.
        val navController = Navigation.findNavController(requireActivity(), R.id.main_activity_host)
        navController.navigate(R.id.verificationSuccess, null)

        // Only unacknowledged purchases are acknowledged; the result is only logged by
        // AcknowledgeListener.
        if (!purchase.isAcknowledged) {
            Log.i("Subscription", "Acknowledging purchase")

            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingSubscribeManager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)

            Log.i("Subscription", "Purchase acknowledger created")
        }
    }

    override fun onPurchaseUpdated(purchase: Purchase) {
        if(isAdded) {
            Log.d("Billing", "Restore Purhases")
            // Stores the encoded trial mode flag in the shared preferences
            val activity = requireActivity()
            // Only the second entry is used as the preference key, and the value written is the
            // encrypted form of the string "1".
            val trialModeTag = arrayOf("trial_mode", "wvnornromerofm")
            val editor = activity.getSharedPreferences("newuserr", Context.MODE_PRIVATE).edit()
            editor.putString(trialModeTag[1], TextEncoder().encrypt(1.toString()))
            editor.apply()
            // The fragment is passed as the PurchaseVerifiedCallback that receives the
            // verification outcome.
            PurchaseVerifier(requireActivity(), this).verifyPurchase(purchase)
        }
    }

    override fun onPurchaseVerified(purchase: Purchase) {
        // Same acknowledgement step as onPurchaseRestored, but without any navigation.
        if (!purchase.isAcknowledged) {
            Log.d("Subscription", "Acknowledging purchase")

            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingSubscribeManager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)

            Log.i("Subscription", "Purchase acknowledger created")
        }
    }

    override fun onPurchased(purchase: Purchase) {
        if(isAdded && !isRemoving) {
            Log.d("Billing", "Active Subscription Purhases")
            // Hands the purchase to PurchaseAcknowledger with this fragment as its callback.
            PurchaseAcknowledger(requireActivity(), this).verifyPurchase(purchase)
        }
    }

    override fun onCancelled() {
        Log.d("Billing", "No Active Subscription")
        // Collects the stored subscription token, expiry time and status so SubscriptionChecker
        // can re-evaluate them with a fixed argument of 1.
        val securePrefs = SecurePrefs(requireActivity())
        if(isAdded && !isRemoving) {
            SubscriptionChecker(requireActivity()).checkSubscription(
                securePrefs,
                securePrefs.readValue(securePrefs.subscriptionTokenTag).value,
                securePrefs.readValue(securePrefs.expirationDateTag).parseLong(),
                1, securePrefs.readValue(securePrefs.subscriptionStatusTag).value
            )
        }
    }

    /**
     * Any Volley error, whatever its cause, sends the user to the verification problem screen.
     */
    override fun onUserUpdated(error: VolleyError) {

        val navController = Navigation.findNavController(requireActivity(), R.id.main_activity_host)
        navController.navigate(R.id.verificationProblem, null)
    }

    /**
     * Billing error codes are ignored, so the buy button stays in whatever state it had.
     */
    override fun onError(billingResponseCode: Int) {}

}
