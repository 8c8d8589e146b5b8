/*
 * Runs first-run sign-up: a tabbed pager hosts the choices, and onActivityResult receives either
 * the Google sign-in result or the VK auth result. The Google account or VK token is then passed
 * to GoogleSignUp or VkSignUp. The UnlockCallback methods report the outcome. showLoading hides
 * the pager while sign-up runs, and the callbacks and failure paths call showContent to bring it
 * back. On success, the user id and token are encrypted and stored in the "newuserr" preferences.
 */
package com.zalrirel.zenvilin.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import com.android.volley.VolleyError

import app.gallery.SearchPagerAdapter
import billing.callback.UnlockCallback
import unlock.model.AuthProvider
import app.auth.signup.GoogleSignUp
import app.auth.signup.VkSignUp
import app.userprefs.TextEncoder

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.material.tabs.TabLayout
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalrirel.zenvilin.DialogFragments.GeneralError
import com.zalrirel.zenvilin.DialogFragments.ServerMainteneanceDialog
import com.zalrirel.zenvilin.DialogFragments.TimeOutDialogue
import com.zalrirel.zenvilin.DialogFragments.UserRegisterSuccess
import com.zalrirel.zenvilin.R

class OpeningFirstTimeActivity : FragmentActivity(),
    UnlockCallback {

    /**
     * Lazy, so each lookup runs at first use, which must come after setContentView in onCreate;
     * the first result is then cached.
     */
    private val viewPagerLazy = lazy { findViewById<ViewPager2>(R.id.nestedFragmentsViewPager) }
    private val tabLayoutLazy = lazy { findViewById<TabLayout>(R.id.tabLayout) }
    private val progressBarLazy = lazy { findViewById<ProgressBar>(R.id.progressBar)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opening_first_time_activity)

        getViewPager().adapter = SearchPagerAdapter(this)

        // The configuration lambda is empty, so the mediator sets no tab text or icons here.
        TabLayoutMediator(getTabLayout(), getViewPager()) { _, _ -> }.attach()
    }

    /**
     * The loading state set before this call stays until showContent is called.
     */
    fun handleGoogleAccount(acct: GoogleSignInAccount) {

        GoogleSignUp(this, this@OpeningFirstTimeActivity).createUserWithGoogle(acct)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("Realm", "User Logged In with google sign in $requestCode")
        Log.d("Realm", "User Logged In with google $resultCode")
        // 1308 is the Google sign-in request code.
        if (requestCode == 1308 && resultCode == RESULT_OK) {

            // Loading is shown before the result is parsed; both catch blocks call showContent to
            // undo it.
            showLoading()

            Log.d("Realm", "User Logged In with google sign in 1308")

            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Throws ApiException when sign-in failed, which the first catch handles. Any
                // other exception goes to the general catch, which logs a different "place" value.
                val account = task.getResult(ApiException::class.java)
                handleGoogleAccount(account)
                Log.d("Realm", "Google Account id  : ${account.id}")
                // Only whether an id token exists is logged, never its value.
                Log.d("Realm", "Google Account token  : ${if (account.idToken != null) "<hidden>" else null}")
                Log.d("Realm", "Google Account email : ${account.email}")
            } catch (e: ApiException) {
                // Google Sign In failed, update UI appropriately

                showDialog(GeneralError())
                showContent()

                // The analytics event records where the failure happened and its message under
                // "network_error".
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                val bundle = Bundle()
                bundle.putString("place", "GoogleSignInApi")
                bundle.putString("error", "Error:" + e.message)
                Log.d("TAG", "signInResult:failed code=" + e.statusCode)
                mFirebaseAnalytics.logEvent("network_error", bundle)

            } catch (e: Exception) {
                // Google Sign In failed, update UI appropriately

                showDialog(GeneralError())
                showContent()

                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                val bundle = Bundle()
                bundle.putString("place", "GoogleSignInException")
                bundle.putString("error", "Error:" + e.message)
                Log.d("TAG", "signInResult:failed =" + e.message)
                mFirebaseAnalytics.logEvent("network_error", bundle)

            }

        } else {

            // The callback's onLogin starts VK sign-up with the received token; onLoginFailed only logs.
            val callback = object : VKAuthCallback {
                override fun onLogin(access: VKAccessToken) {
                    Log.d("Realm", "User Logged In");
                    showLoading()
                    VkSignUp(this@OpeningFirstTimeActivity, this@OpeningFirstTimeActivity).createUserWithVk(
                        access
                    )
                }

                override fun onLoginFailed(error: Int) {
                    Log.d("Realm", "User Logged In with google sign in");
                }
            }
            // Any other request code, and also code 1308 with a non-OK result, reaches here. VK
            // gets the result first, and returning when it handles the result skips super.
            if (data != null && VK.onActivityResult(requestCode, resultCode, data, callback)) {
                return
            }
        }
        // Results nobody handled go to the superclass, which can pass them on to fragments.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSignUpSucceeded(responseCode: Int?, userId: String, token: String, method: AuthProvider) {

        showDialog(UserRegisterSuccess())

        showContent()

        Log.d("VOLLEY_TAG", userId);

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val mBundle = Bundle()
        mBundle.putString("method", method.name)
        mBundle.putString("activity", "OFT")
        mFirebaseAnalytics.logEvent("sign_up", mBundle)


        // setOf keeps insertion order, so index 1 is the second string, which becomes the
        // preference key.
        val userId_Tag = setOf<String>("User Id","fbvqwfwjenf").toTypedArray()
        val userToken_Tag = setOf<String>("User Token","fvkervkmwlv").toTypedArray()

        val userIdEditor = getSharedPreferences("newuserr", Context.MODE_PRIVATE).edit()

        // The id is encrypted before storage, and apply writes it to disk asynchronously.
        userIdEditor.putString(userId_Tag[1], TextEncoder().encrypt(userId))
        userIdEditor.apply()


        // A second editor on the same file; the id and the token are applied as two separate
        // writes.
        val userTokenEditor = getSharedPreferences("newuserr", Context.MODE_PRIVATE).edit()

        userTokenEditor.putString(userToken_Tag[1], TextEncoder().encrypt(token))
        userTokenEditor.apply()



    }

    override fun onSignUpFailed(error: VolleyError?) {

        showContent()

        val fragmentManager = supportFragmentManager

        val fragmentTransaction = fragmentManager.beginTransaction()



        // The dialog is added only while the activity is alive; otherwise commit runs an empty
        // transaction.
        if( !this.isDestroyed && !this.isFinishing ) {

            // For example, 503 shows the maintenance dialog and 504 the timeout dialog. A null
            // error, a missing response or any other code shows the general error.
            when (error?.networkResponse?.statusCode) {
                503 -> {
                    fragmentTransaction.add(ServerMainteneanceDialog(), "server_mainteneance")
                }
                504 -> {
                    fragmentTransaction.add(TimeOutDialogue(), "time_out")
                }
                else -> {
                    fragmentTransaction.add(GeneralError(), "general_error")
                }
            }

        }

        fragmentTransaction.commit()

        error?.printStackTrace()
        Log.d("VOLLEY_TAG", "Log In Failed")


    }
    fun getViewPager() = viewPagerLazy.value

    fun getTabLayout() = tabLayoutLazy.value

    fun showLoading(){

        progressBarLazy.value.visibility = View.VISIBLE

        getViewPager().visibility = View.GONE

        getTabLayout().visibility = View.GONE

    }

    fun showContent(){

        progressBarLazy.value.visibility = View.GONE

        getViewPager().visibility = View.VISIBLE

        getTabLayout().visibility = View.VISIBLE

    }
    /**
     * Removes any fragment already under the "dialog" tag in the same transaction, so this method
     * keeps at most one dialog under that tag. The back stack entry lets Back undo the add.
     */
    fun showDialog(dialog: DialogFragment) {
        val tag = "dialog"
        val dialogFragmentManager = supportFragmentManager
        val dialogFragmentTransaction = dialogFragmentManager.beginTransaction()

        val fragment = dialogFragmentManager.findFragmentByTag(tag)
        fragment?.let { dialogFragmentTransaction.remove(it) }

        dialogFragmentTransaction.addToBackStack(null)

        dialogFragmentTransaction.add(dialog, tag)

        dialogFragmentTransaction.commit()
    }
}
