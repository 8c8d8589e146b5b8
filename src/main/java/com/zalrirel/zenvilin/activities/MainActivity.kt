/*
 * Hosts the app's navigation graph and handles the work done at launch: it checks for an app
 * update, routes non-subscribers to the pro screen when remote config asks, opens links passed in
 * the launch extras, counts launches, sends a user status request and reschedules four reminder
 * notifications. The same activity serves rewarded ads, rating answers, Google and VK sign-in
 * results, and purchase callbacks. Sign-in starts with showLoadingState, and the success and
 * failure callbacks undo it. onResume builds a fresh SubscriptionRestoreTask and connects its
 * billing client. onPurchaseVerified reads that task's client, so it relies on onResume having run
 * first.
 */
package com.zalrirel.zenvilin.activities

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import app.auth.signup.ActivityHolder
import app.auth.signup.GoogleSignUp
import app.auth.signup.JsonBodyRequest2
import app.auth.signup.NoOpListener
import app.auth.signup.PurchaseAcknowledger
import app.auth.signup.UserProfileErrorListener
import app.auth.signup.VkSignUp
import app.billing.subscription.task.SubscriptionRestoreTask
import app.billing.subscription.SubscriptionConnectionListener
import app.firebase.FcmTokenLogger
import app.userprefs.RemoteConfigHandler
import app.userprefs.RequestManager
import app.userprefs.SecurePrefs
import app.userprefs.SubscriptionChecker
import app.userprefs.TextEncoder
import billing.callback.PurchaseVerifiedCallback
import billing.callback.UnlockCallback
import billing.listener.PurchaseListener
import unlock.model.AuthProvider

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat
import androidx.navigation.Navigation
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.helpers.NotificationWorker
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * The override methods below come from the three callback interfaces: sign-up results, purchase
 * updates, purchase verification and onCancelled. Along with onActivityResult, they connect the
 * external sign-in and billing flows to the navigation host.
 */
class MainActivity : AppCompatActivity(), UnlockCallback, PurchaseListener, PurchaseVerifiedCallback {

    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Holds the latest ad object even before it has loaded, so readers must check isLoaded. Each
     * loadRewardedAd call replaces it.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Assigned only in onResume. Reading it earlier, for example from onPurchaseVerified, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var soldSubscriptionManager: SubscriptionRestoreTask

    //REMOTE CONFIG
    lateinit var mFireBaseRemoteConfig: FirebaseRemoteConfig
    /**
     * Starts as null. mFireBaseRemoteConfig is assigned only when onCreate finds this null, and
     * the getBoolean call in onCreate depends on that.
     */
    var remoteConfigHandler: RemoteConfigHandler? = null

    /**
     * Creates a new ad object and stores it before it finishes loading. Both load callbacks are
     * empty, so a failed load leaves rewardedAd set but never loaded, and showVideo then just logs
     * and returns. onCreate calls this only for users whose subscribed value reads 0, and the ad's
     * close callback calls it again.
     */
    fun loadRewardedAd() {
        val ad = RewardedAd(this, getString(R.string.face_find_rewarded))
        rewardedAd = ad
        val loadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
            }
        }

        // Load the rewarded ad with a request that carries the test device id
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
        // Loading is asynchronous, so loadRewardedAd returns before the ad is ready.
        ad.loadAd(adRequest, loadCallback)
    }

    // Called from the search results (VkUserAdapter): open a result, the rewarded unlock and the
    // rate-us row's answers.
    var rate5 = false

    /**
     * If no app can handle the link, the exception is only printed and the user sees nothing.
     */
    fun openLink(link: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // A null activeNetworkInfo (no network) compares unequal to true, so the result is false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /** Shows the loaded rewarded ad; its reward unlocks the results shown. */
    fun showVideo() {
        // A local copy lets the null and isLoaded checks smart-cast the mutable property.
        val ad = rewardedAd
        if (ad == null || !ad.isLoaded) {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.")
            return
        }
        ad.show(this, object : com.google.android.gms.ads.rewarded.RewardedAdCallback() {
            override fun onUserEarnedReward(reward: com.google.android.gms.ads.rewarded.RewardItem) {
                // The ViewModel is scoped to the activity, so any fragment that gets
                // ToggleViewModel from the activity sees the reward flag. postValue also works if
                // the callback runs off the main thread.
                androidx.lifecycle.ViewModelProvider(this@MainActivity)
                    .get(app.gallery.model.ToggleViewModel::class.java).flag.postValue(true)
            }

            override fun onRewardedAdClosed() {
                // Reloads after each close so the next showVideo call has an ad to show.
                loadRewardedAd()
            }
        })
    }

    /** Five stars: the rate-us row goes for good and the store's review page opens. */
    fun rateReview() {
        val securePrefs = SecurePrefs(this)
        // Saves 1 under dontShowRateAppTag so the stored choice outlives this session. The
        // SwitchViewModel flag is set directly with value, which is only valid on the main thread.
        securePrefs.saveInt(securePrefs.dontShowRateAppTag, 1)
        androidx.lifecycle.ViewModelProvider(this).get(app.gallery.model.SwitchViewModel::class.java).flag.value = true
        try {
            // The market: scheme needs a store app. Without one, the catch opens the web listing
            // instead, and that fallback call has no catch of its own.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /** Fewer stars: the rating is kept and the in-app rate-us dialog opens with it. */
    fun rateReviewLowRate(rating: Float) {
        val securePrefs = SecurePrefs(this)
        // A rating such as 3.5f is stored as the string "3.5" and also passed to the dialog under
        // the "rating" argument.
        securePrefs.saveString(securePrefs.inAppRateUsValueTag, rating.toString())
        val args = Bundle()
        args.putFloat("rating", rating)
        // The action id must be reachable from the current destination of main_activity_host, or
        // the navigation controller throws.
        Navigation.findNavController(this, R.id.main_activity_host)
            .navigate(R.id.action_searchResultFrag_to_inAppRateUsDialogFrag, args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stays false if the package lookup below throws, so the upgrade block is skipped.
        var versionChanged = false

        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            val verCode = PackageInfoCompat.getLongVersionCode(pInfo).toInt()

            val versionPrefs = SecurePrefs(this)

            // A stored 0 is taken to mean no code is saved yet. In that case the installed code is
            // saved and used, so a first run never counts as a change. Example: with stored 0 and
            // installed 42, "42" is saved and versionChanged stays false. With stored 41 and
            // installed 42, versionChanged becomes true.
            var storedVersionCode = versionPrefs.readValue(versionPrefs.versionCodeTag).parseValue()

            if (storedVersionCode == 0) {
                versionPrefs.saveString(versionPrefs.versionCodeTag, verCode.toString())
                storedVersionCode = verCode
            }

            if (verCode > storedVersionCode) {
                versionChanged = true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Runs only after an upgrade. It seeds three entries with the encoded "0" only where their
        // keys are missing, so existing values survive. It then writes the current version code to
        // the same preferences file.
        if (versionChanged) {

            val preferences: SharedPreferences = this.getSharedPreferences("newuserr", Context.MODE_PRIVATE)

            // Each array pairs a label with a key. Only index 1 is used as the stored key.
            val galleryFetchCompletedTag = arrayOf("is_gallery_image_fetch_completed", "bdfflkbmsodm")
            val cursorLastPositionTag = arrayOf("cursor_last_position", "kvfovdokmvokdfmv")
            val searchCountTag = arrayOf("search_count", "nsgjnsjgnsojfn")


            // One editor is reused, and each apply commits the edits pending at that point
            // asynchronously.
            val editor = preferences.edit()

            val textEncoder = TextEncoder()

            if (!preferences.contains(galleryFetchCompletedTag[1])) {
                editor.putString(galleryFetchCompletedTag[1], textEncoder.encrypt("0"))
                editor.apply()
            }


            if (!preferences.contains(cursorLastPositionTag[1])) {
                editor.putString(cursorLastPositionTag[1], textEncoder.encrypt("0"))
                editor.apply()
            }


            if (!preferences.contains(searchCountTag[1])) {
                editor.putString(searchCountTag[1], textEncoder.encrypt("0"))
                editor.apply()
            }



            val packageInfo = try {
                packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }

            // A second lookup of the same package info, used for the version code written below.
            val vCode = PackageInfoCompat.getLongVersionCode(packageInfo!!)

            val versionCodeTag = arrayOf("Version Code", "bnntyZSZZab")
            val value = vCode.toString()

            val sharedPreferencesUser = getSharedPreferences("newuserr", Context.MODE_PRIVATE)
            val editorUser = sharedPreferencesUser.edit()
            // The code is saved as the encoded string of the long value, for example 42 becomes
            // "42" before encoding.
            editorUser.putString(versionCodeTag[1], TextEncoder().encrypt(value))
            editorUser.apply()

        }

        setContentView(R.layout.activity_main)

        if (remoteConfigHandler == null) {
            remoteConfigHandler = RemoteConfigHandler()
            mFireBaseRemoteConfig = remoteConfigHandler!!.GetConfigInstance()
        }

        val securePrefs = SecurePrefs(this)

        // With orderFirstMode on, any user whose subscribed value is not 1 is sent to proFrag
        // before anything else. This needs setContentView to have created the nav host already.
        if (mFireBaseRemoteConfig.getBoolean("orderFirstMode")) {

            if (securePrefs.readValue(securePrefs.subscribedTag).parseValue() != 1) {

                Navigation.findNavController(this,
                        R.id.main_activity_host).navigate(R.id.proFrag, null)
            }
        }

        //Toolbar
        val toolbar = findViewById<Toolbar>(R.id.activity_toolbar)
        setSupportActionBar(toolbar)

        // Only the first extra present, checked in the order web, instagram, market, is handled.
        if (intent.extras != null) {
            if (getIntent().getStringExtra("web") != null) {
                val url = getIntent().getStringExtra("web")!!

                val webUri = Uri.parse(url)
                val scheme = webUri.scheme
                // Only http and https links are opened, matched without regard to case. A link
                // with any other scheme, or with none (scheme is null and equals returns false),
                // is ignored.
                if (scheme.equals("https", ignoreCase = true) || scheme.equals("http", ignoreCase = true)) {
                    val i = Intent(Intent.ACTION_VIEW, webUri)
                    i.addCategory(Intent.CATEGORY_BROWSABLE)
                    startActivity(i)
                }
            } else if (getIntent().getStringExtra("instagram") != null) {

                val uri = getIntent().getStringExtra("instagram")!!


                // The extra fills the insta_profile format string. setPackage limits the intent to
                // the Instagram app, and the catch falls back to the profile's web address in a
                // browser.
                val instagramIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse(resources.getString(R.string.insta_profile,
                                uri)))

                instagramIntent.setPackage("com.instagram.android")

                try {
                    startActivity(instagramIntent)
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/$uri/")))
                }


            } else if (getIntent().getStringExtra("market") != null) {

                val uri = getIntent().getStringExtra("market")!!

                val i = Intent(Intent.ACTION_VIEW)
                // The extra is used as the package id in the store listing URL, and the intent is
                // pinned to the Play Store app with no fallback.
                i.data = Uri.parse("https://play.google.com/store/apps/details?id=$uri")
                // set the request to Google Play
                i.setPackage("com.android.vending")
                startActivity(i)
            }
        }

        // FcmTokenLogger gets the completed instance id task, whether it succeeded or failed.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(FcmTokenLogger)

        //CHANGE THE COUNTER, BEFORE WATCH AN AD
        val securePrefs1 = SecurePrefs(this)
        val openedTimes = securePrefs1.readValue(securePrefs1.appOpenedTimesTag).parseValue()
        // Counts launches. Every onCreate adds one, including activity recreation.
        securePrefs1.saveInt(securePrefs1.appOpenedTimesTag, openedTimes + 1)

        // Only a subscribed value of exactly 0 preloads an ad.
        if (securePrefs1.readValue(securePrefs1.subscribedTag).parseValue() == 0) {
            loadRewardedAd()
        }

        // The status request is sent only when a user id other than 0 is stored.
        if (securePrefs1.readValue(securePrefs1.userIdTag).parseValue() != 0) {
            val activityHolder = ActivityHolder(this)
            val securePrefs2 = SecurePrefs(activityHolder.activity)
            val url = activityHolder.activity.getString(R.string.db_request_url)

            // The raw stored strings are sent here, not values read back through parseValue.
            val user_id = securePrefs2.readValue(securePrefs2.userIdTag).value
            val token_id = securePrefs2.readValue(securePrefs2.userTokenTag).value

            val pInfo = activityHolder.activity.packageManager.getPackageInfo(
                    activityHolder.activity.packageName,
                    0)
            val versionCode = PackageInfoCompat.getLongVersionCode(pInfo).toInt()

            val milliseconds = System.currentTimeMillis()
            // The payload is the current time in whole seconds. For example, 1700000000123 ms
            // becomes "1700000000".
            val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds)

            val params: MutableMap<String, Any> = LinkedHashMap()

            params["function"] = "notify_user_status"
            params["payload"] = seconds.toString()
            params["user_id"] = user_id
            params["token"] = token_id
            // The platform is sent as the number 0, and the version as the installed version code.
            params["platform"] = 0
            params["version"] = versionCode

            val jsonObject = JSONObject(params)

            // The URL is passed twice. Success goes to NoOpListener.INSTANCE and failures go to
            // UserProfileErrorListener.
            val jsonObjectRequest = JsonBodyRequest2(activityHolder, jsonObject,
                    url,
                    Request.Method.POST,
                    url,
                    NoOpListener.INSTANCE, UserProfileErrorListener(activityHolder))

            // Keeps Volley from answering from its cache, so every launch actually sends the
            // request.
            jsonObjectRequest.setShouldCache(false)

            val socketTimeout = 0

            // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum number of
            // retries and the backoff multiplier. With a maximum of -1, the retry count is already
            // past the limit after the first failure, so no retry is made.
            jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(socketTimeout,
                    -1,
                    1f))

            // Queued on the shared RequestManager instance, which sends it asynchronously.
            RequestManager.getInstance(activityHolder.activity).addToQueue(jsonObjectRequest)

        }

        // Cancels the reminders still pending, so only the fresh four below stay scheduled
        WorkManager.getInstance(this).cancelAllWork()

        // Schedule the reminder notifications
        val firstRequestBuilder = OneTimeWorkRequestBuilder<NotificationWorker>()
        firstRequestBuilder.addTag("first")
        // Delays are 1, 7, 14 and 30 days. Because all work is cancelled and re-enqueued on every
        // onCreate, the timers restart at each launch. Opening the app on day 5 moves the first
        // reminder to day 6.
        firstRequestBuilder.setInitialDelay(1L, TimeUnit.DAYS)
        val firstDataBuilder = Data.Builder()
        // Each pair becomes one input entry for NotificationWorker: a type string and an integer
        // id, which differs per reminder.
        for ((key, value) in arrayOf("notification_type" to "first", "appName_notification_id" to 1002)) {
            firstDataBuilder.put(key, value)
        }
        firstRequestBuilder.setInputData(firstDataBuilder.build())
        val workRequestFirst = firstRequestBuilder.build()

        val secondRequestBuilder = OneTimeWorkRequestBuilder<NotificationWorker>()
        secondRequestBuilder.addTag("second")
        secondRequestBuilder.setInitialDelay(7L, TimeUnit.DAYS)
        val secondDataBuilder = Data.Builder()
        for ((key, value) in arrayOf("notification_type" to "second", "appName_notification_id" to 1069)) {
            secondDataBuilder.put(key, value)
        }
        secondRequestBuilder.setInputData(secondDataBuilder.build())
        val workRequestSecond = secondRequestBuilder.build()

        val thirdRequestBuilder = OneTimeWorkRequestBuilder<NotificationWorker>()
        thirdRequestBuilder.addTag("third")
        thirdRequestBuilder.setInitialDelay(14L, TimeUnit.DAYS)
        val thirdDataBuilder = Data.Builder()
        for ((key, value) in arrayOf("notification_type" to "third", "appName_notification_id" to 1022)) {
            thirdDataBuilder.put(key, value)
        }
        thirdRequestBuilder.setInputData(thirdDataBuilder.build())
        val workRequestThird = thirdRequestBuilder.build()

        val fourthRequestBuilder = OneTimeWorkRequestBuilder<NotificationWorker>()
        fourthRequestBuilder.addTag("fourth")
        fourthRequestBuilder.setInitialDelay(30L, TimeUnit.DAYS)
        val fourthDataBuilder = Data.Builder()
        for ((key, value) in arrayOf("notification_type" to "fourth", "appName_notification_id" to 1032)) {
            fourthDataBuilder.put(key, value)
        }
        fourthRequestBuilder.setInputData(fourthDataBuilder.build())
        val workRequestFourth = fourthRequestBuilder.build()

        // The four requests are enqueued as independent work, not as a chain, so each delay counts
        // from now.
        WorkManager.getInstance(this)
                .enqueue(listOf(workRequestFirst, workRequestSecond, workRequestThird, workRequestFourth))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            android.R.id.home -> {

                // The toolbar's home arrow behaves like the back button. Returning true marks the
                // item as handled.
                onBackPressedDispatcher.onBackPressed()
                true

            }

            else -> {

                super.onOptionsItemSelected(item)

            }


        }


    }

    override fun onSignUpSucceeded(responseCode: Int?, userId: String, token: String, method: AuthProvider) {
        // Shows the success destination, then reverses showLoadingState so the host is visible
        // again.
        Navigation.findNavController(this, R.id.main_activity_host).navigate(R.id.userRegisterSuccess, null)

        findViewById<ProgressBar>(R.id.activity_main_progress_bar).visibility = View.GONE
        findViewById<View>(R.id.main_activity_host).visibility = View.VISIBLE

        Log.d("VOLLEY_TAG", userId)


        //Action logging
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        // The event records the provider's enum name, such as the value passed by the Google or VK
        // flow.
        bundle.putString("method", method.name)
        bundle.putString("activity", "OFT")
        mFirebaseAnalytics.logEvent("sign_up", bundle)

        // Store the encoded user id and token
        val userIdTag = arrayOf("User Id", "fbvqwfwjenf")
        val userTokenTag = arrayOf("User Token", "fvkervkmwlv")

        // Both values are encoded with TextEncoder and written to the "newuserr" file under index
        // 1 of their arrays. Each uses its own editor and asynchronous apply.
        val userIdEditor = getSharedPreferences("newuserr", Context.MODE_PRIVATE).edit()
        userIdEditor.putString(userIdTag[1], TextEncoder().encrypt(userId))
        userIdEditor.apply()

        val userTokenEditor = getSharedPreferences("newuserr", Context.MODE_PRIVATE).edit()
        userTokenEditor.putString(userTokenTag[1], TextEncoder().encrypt(token))
        userTokenEditor.apply()
    }

    /**
     * Called before the Google and VK sign-up requests start. Success, failure and the Google
     * error paths restore the host view.
     */
    fun showLoadingState() {
        findViewById<ProgressBar>(R.id.activity_main_progress_bar).visibility = View.VISIBLE
        findViewById<View>(R.id.main_activity_host).visibility = View.GONE
    }

    /**
     * A NoConnectionError maps to connectionError and a TimeoutError to timeOutDialogue. Otherwise
     * a code of 504 also gives the timeout dialog, while any other code or a null error gives
     * generalError. For example, 504 leads to timeOutDialogue and 500 to generalError.
     */
    override fun onSignUpFailed(error: VolleyError?) {

        Navigation.findNavController(this, R.id.main_activity_host)
                .navigate(
                        when (error) {
                            is NoConnectionError -> {
                                R.id.connectionError
                            }

                            is TimeoutError -> {
                                R.id.timeOutDialogue
                            }


                            else -> {
                                // Reached for errors that are neither connection nor timeout
                                // errors. A missing networkResponse falls through the elvis
                                // operator to generalError.
                                error?.networkResponse?.let {
                                    if (it.statusCode == 504) {
                                        R.id.timeOutDialogue
                                    } else {

                                        R.id.generalError

                                    }
                                } ?: R.id.generalError
                            }
                        }
                        , null)

        // Restores the view state that showLoadingState hid.
        findViewById<ProgressBar>(R.id.activity_main_progress_bar).visibility = View.GONE
        findViewById<View>(R.id.main_activity_host).visibility = View.VISIBLE
        Log.d("VOLLEY_TAG", "Log In Failed")
    }

    override fun onPurchased(purchase: Purchase) {


        // Only PURCHASED purchases go on to verification, and PENDING ones only show a toast. Any
        // other state is ignored.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            // The activity is passed twice. As a PurchaseVerifiedCallback, its onPurchaseVerified
            // performs the acknowledgement.
            PurchaseAcknowledger(this, this).verifyPurchase(purchase)


        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            Toast.makeText(this, "You have a pending purchase", Toast.LENGTH_LONG).show()
        }

    }


    /**
     * Already acknowledged purchases are left alone. Others are acknowledged through the billing
     * client from onResume's SubscriptionRestoreTask, since Play Billing refunds purchases that
     * stay unacknowledged for three days.
     */
    override fun onPurchaseVerified(purchase: Purchase) {
        if (purchase.isAcknowledged) {
            ///Purchase has already been acknowledged
        } else {
            Log.i("Subscription", "Acknowledging purchase")

            // Acknowledge purchase
            val purchaseToken = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()

            // The result only reaches AcknowledgeResultLogger, so a failed acknowledgement is
            // logged but not retried here.
            soldSubscriptionManager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)

            Log.i("Subscription", "Purchase acknowledger created")
        }
    }


    override fun onCancelled() {
        // Reads the stored subscription token, expiration and status and passes them to
        // checkSubscription. A missing token or status makes the !! operator throw
        // NullPointerException.
        val securePrefs = SecurePrefs(this@MainActivity)
        val checker = SubscriptionChecker(this@MainActivity)


        val key = securePrefs.subscriptionTokenTag
        val securePref = securePrefs.readValue(key)
        val token_value = securePref.value!!

        val key12 = securePrefs.expirationDateTag
        val securePref1 = securePrefs.readValue(key12)
        val expire_date_value = securePref1.parseLong()

        val key123 = securePrefs.subscriptionStatusTag
        val securePref12 = securePrefs.readValue(key123)
        val status_value = securePref12.value!!

        checker.checkSubscription(securePrefs, token_value, expire_date_value, 1, status_value)

        Log.d("Billing", "No Active Subscription Found")


    }

    /**
     * A single shared instance that logs the result's debug message without checking its response
     * code.
     */
    object AcknowledgeResultLogger : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            Log.i("Subscription",
                    "Result of Acknowledge" + billingResult.debugMessage)
        }
    }

    val acknowledgeListener = AcknowledgeResultLogger


    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()

        val nMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes every notification this app is showing, including the reminders posted by
        // NotificationWorker.
        nMgr.cancelAll()

        // Each resume replaces the field with a new task and starts its billing connection, which
        // is asynchronous.
        soldSubscriptionManager = SubscriptionRestoreTask(this, this)
        soldSubscriptionManager.billingClient.startConnection(SubscriptionConnectionListener(soldSubscriptionManager))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        Log.d("Realm", "User Logged In with google sign in $requestCode")
        Log.d("Realm", "User Logged In with google $resultCode")

        // Only request code 1308 with RESULT_OK takes the Google path. Everything else, including
        // a cancelled 1308, is offered to VK.
        if (requestCode == 1308 && resultCode == RESULT_OK) {

            showLoadingState()

            Log.d("Realm", "User Logged In with google sign in 1308")

            val task = GoogleSignIn.getSignedInAccountFromIntent(data)

            try {
                // getResult throws ApiException when sign-in failed. A null account makes the !!
                // below throw NullPointerException, which the general Exception branch turns into
                // generalError.
                val account: GoogleSignInAccount? = task.getResult(ApiException::class.java)

                GoogleSignUp(this, this).createUserWithGoogle(
                        account!!
                )

                Log.d("Realm", "Google Account id  : " + account.id)

                Log.d("Realm", "Google Account token received : " + (account.idToken != null))

                Log.d("Realm", "Google Account email : " + account.email)


            } catch (apiException: ApiException) {
                // Both failure branches show generalError, reverse the loading state and log
                // "network_error". Only the "place" value tells them apart.
                Navigation.findNavController(this, R.id.main_activity_host)
                        .navigate(
                                R.id.generalError,
                                null
                        )
                findViewById<ProgressBar>(R.id.activity_main_progress_bar).visibility = View.GONE
                findViewById<View>(R.id.main_activity_host).visibility = View.VISIBLE

                //Action logging
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

                val bundle = Bundle()
                bundle.putString("place", "GoogleSignInApi")
                bundle.putString("error", "Error:" + apiException.message)

                Log.d("TAG", "signInResult:failed code=" + apiException.statusCode)

                mFirebaseAnalytics.logEvent("network_error",
                        bundle)
            } catch (exception: Exception) {
                Navigation.findNavController(this, R.id.main_activity_host)
                        .navigate(
                                R.id.generalError,
                                null
                        )
                findViewById<ProgressBar>(R.id.activity_main_progress_bar).visibility = View.GONE
                findViewById<View>(R.id.main_activity_host).visibility = View.VISIBLE

                //Action logging
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

                val bundle = Bundle()
                bundle.putString("place", "GoogleSignInException")
                bundle.putString("error", "Error:" + exception.message)

                val TAG = "TAG"
                Log.d(TAG, "signInResult:failed =" + exception.message)

                mFirebaseAnalytics.logEvent("network_error",
                        bundle)
            }

        } else {

            // A successful VK login shows the loading state and starts the VK sign-up. A failed
            // login is only logged.
            val callback = object : VKAuthCallback {
                override fun onLogin(token: VKAccessToken) {

                    Log.d("Realm", "User Logged In")

                    showLoadingState()

                    VkSignUp(this@MainActivity, this@MainActivity).createUserWithVk(token)
                }


                override fun onLoginFailed(errorCode: Int) {
                    Log.d("Realm", "User Logged In with google sign in")
                }
            }
            // When VK handles the result, the method returns without calling super. A null data
            // intent skips VK entirely.
            if (data != null && VK.onActivityResult(requestCode, resultCode, data, callback)) {
                return
            }

        }

        super.onActivityResult(requestCode, resultCode, data)
    }

}
