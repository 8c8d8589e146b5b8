/*
 * Handles vector search failures. It logs a network_error event tagged SearchWithVector to
 * Firebase Analytics, then forwards the error to the MapCallback through onMapError.
 */
package app.auth.signup

import android.os.Bundle
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Listeners
 */
class SearchWithVectorErrorListener(val context: SearchDeps) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {

        val firebaseAnalytics = FirebaseAnalytics.getInstance(context.activity)
        val params = Bundle()
        params.putString("place", "SearchWithVector")
        params.putString("error_message", error?.message.toString())
        // With no networkResponse, as after a timeout, this stores the text "null".
        params.putString("error_network_response", error?.networkResponse?.statusCode.toString())
        firebaseAnalytics.logEvent("network_error", params)

        context.listener.onMapError(error)
    }
}
