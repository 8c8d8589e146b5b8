/*
 * Registers a user on the backend from a Google sign-in. It builds a JSON POST body from the
 * account's ID token, ids, email and time zone, and queues the request through the shared
 * RequestManager. On success it reads user_id and token from the reply and passes them to the
 * UnlockCallback, together with the HTTP status captured while Volley parsed the response. On
 * failure it logs an analytics event and then forwards the error. Each call sends one independent
 * request.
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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalrirel.zenvilin.R
import org.json.JSONObject
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class GoogleSignUp(val activity: Activity, val listener: UnlockCallback) {

    fun createUserWithGoogle(account: GoogleSignInAccount) {
        // The anonymous request below captures this variable. parseNetworkResponse sets it on the
        // network thread before Volley delivers the success callback, so the callback gets the
        // real status and not the initial 1.
        var statusCode: Int? = 1
        val timeZone: TimeZone = TimeZone.getDefault()

        val db_url =
            activity.getString(R.string.db_request_url)

        // gmt holds whole hours of the zone's standard offset, with daylight saving ignored and
        // the value cut toward zero: +5:30 (19800000 ms) gives 5, and -3:30 gives -3. payload is
        // the current time in whole seconds, sent as text: 12345678 ms gives "12345". A null id or
        // email is sent as the text "null".
        val body = mapOf<String, Any>(
            Pair("function", "create_user_with_google"),
            Pair("token", account.idToken),
            Pair("google_user_id", "${account.id}"),
            Pair("email", "${account.email}"),
            Pair("gmt", TimeUnit.MILLISECONDS.toHours(timeZone.rawOffset.toLong())),
            Pair("payload", "${TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())}"))

        val googleObjRequest: Request<JSONObject>
        googleObjRequest = object : JsonObjectRequest(Request.Method.POST, db_url,
            JSONObject(body),
            Response.Listener { response: JSONObject ->
                val userId = response.getString("user_id")
                // getString throws a JSONException if either key is missing from the reply.
                val token = response.getString("token")

                listener.onSignUpSucceeded(
                    statusCode,
                    userId,
                    token,
                    AuthProvider.GOOGLE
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

        // Turns off the response cache, so this POST's reply is never stored or served again from
        // the queue's cache.
        googleObjRequest.setShouldCache(false)
        googleObjRequest.setRetryPolicy(DefaultRetryPolicy(0, -1,1F))
        RequestManager.getInstance(activity).addToQueue(googleObjRequest)
    }
}
