/*
 * Logs failures of the user profile status request to Firebase Analytics as network_error events
 * tagged UserProfileStatus. Unlike the search error listener, it notifies no callback.
 */
package app.auth.signup

import android.os.Bundle
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Listeners
 */
class UserProfileErrorListener(val context: ActivityHolder) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context.activity)
        val params = Bundle()
        params.putString("place", "UserProfileStatus")
        // A null message is stored as the text "null", because toString is called on the nullable
        // value.
        params.putString("error_message", error?.message.toString())
        params.putString("error_network_response", error?.networkResponse?.statusCode.toString())
        firebaseAnalytics.logEvent("network_error", params)
    }
}
