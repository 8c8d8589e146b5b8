/*
 * Registers a user on the backend from a VK login. It posts the access token, profile id, email
 * and time zone as JSON through the shared RequestManager. On success it reports the returned
 * user_id and token to the UnlockCallback, along with the HTTP status recorded during parsing. On
 * failure it logs an analytics event and then forwards the error. The flow matches the Google
 * sign-up path, except for the function name, the field names and AuthProvider.VK.
 */
package app.auth.signup

import android.app.Activity
import android.os.Bundle
import billing.callback.UnlockCallback
import app.userprefs.RequestManager
import unlock.model.AuthProvider
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.firebase.analytics.FirebaseAnalytics
import com.vk.api.sdk.auth.VKAccessToken
import com.zalrirel.zenvilin.R
import org.json.JSONObject
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class VkSignUp(val activity: Activity, val listener: UnlockCallback) {

    fun createUserWithVk(token: VKAccessToken) {
        // Set inside parseNetworkResponse on the network thread. Volley finishes that step before
        // it delivers the success listener, so the listener reads the parsed status.
        var statusCode: Int? = 1
        val timeZone: TimeZone = TimeZone.getDefault()

        val db_url =
            activity.getString(R.string.db_request_url)

        // gmt holds whole hours of the standard offset, cut toward zero, so +5:45 gives 5. payload
        // is the current time in whole seconds as text, so 12345678 ms gives "12345". A missing
        // userId or email is sent as "null".
        val body = mapOf<String, Any>(
            Pair("function", "create_user_with_vk"),
            Pair("vk_token", token.accessToken),
            Pair("vk_profile_id", "${token.userId}"),
            Pair("email", "${token.email}"),
            Pair("gmt", TimeUnit.MILLISECONDS.toHours(timeZone.rawOffset.toLong())),
            Pair("payload", "${TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())}"))

        val vkObjRequest: Request<JSONObject>
        vkObjRequest = object : JsonObjectRequest(Request.Method.POST, db_url,
            JSONObject(body),
            Response.Listener { response: JSONObject ->
                val userId = response.getString("user_id")
                // This local token shadows the VKAccessToken parameter. It holds the backend's
                // token string, and getString throws if the key is absent.
                val token = response.getString("token")

                listener.onSignUpSucceeded(
                    statusCode,
                    userId,
                    token,
                    AuthProvider.VK
                )
            },
            Response.ErrorListener { error ->
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                val networkError = Bundle()
                networkError.putString("place", "CreateUserNetworkCall")
                networkError.putString("error_message", "${error?.message}")
                networkError.putString("error_network_response", "${error?.networkResponse?.statusCode}")
                mFirebaseAnalytics.logEvent("network_error", networkError)

                listener.onSignUpFailed(error)
            }){
            // keeps the HTTP status of the response for the success callback
            override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
                statusCode = response.statusCode
                return super.parseNetworkResponse(response)
            }

        }

        // Turns off the cache, so each registration attempt gets a fresh server response.
        vkObjRequest.setShouldCache(false)
        vkObjRequest.setRetryPolicy(DefaultRetryPolicy(0, -1,1F))
        RequestManager.getInstance(activity).addToQueue(vkObjRequest)
    }


}
