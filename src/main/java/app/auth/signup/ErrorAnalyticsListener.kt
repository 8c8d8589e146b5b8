/*
 * Volley error handler that logs a Firebase network_error event tagged VKApiNetworkCall, then
 * passes the error on to the session's profile callback.
 */
package app.auth.signup

import android.os.Bundle
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics

class ErrorAnalyticsListener(private val session: SearchSession) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(session.activity)

        val bundle = Bundle()
        bundle.putString("place","VKApiNetworkCall")
        bundle.putString("error_message",error?.message.toString())
        // With no network response this stores the text "null", not an absent value.
        bundle.putString("error_network_response",error?.networkResponse?.statusCode.toString())

        mFirebaseAnalytics.logEvent("network_error",bundle)

        session.listener.onProfileError(error)
    }
}
