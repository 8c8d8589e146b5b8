/*
 * Logs a failed request for deleting previous searches as a network_error analytics event, with
 * the error message and HTTP status, then passes the error to the AuthCallback held by the shared
 * SignUpContext.
 */
package app.auth.signup

import android.os.Bundle
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics

class DeleteSearchesErrorListener(val owner: SignUpContext) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(owner.activity)
        val networkError = Bundle()
        networkError.putString("place", "DeletePreviousSearchesNetworkCall")
        networkError.putString("error_message", "${error?.message}")
        // Becomes the text "null" when the failure came with no HTTP response, for example a
        // timeout.
        networkError.putString("error_network_response", "${error?.networkResponse?.statusCode}")
        mFirebaseAnalytics.logEvent("network_error", networkError)

        owner.listener.onDeleteError(error!!)
    }
}
