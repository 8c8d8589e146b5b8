/*
 * Fetches one page of the user's earlier searches and returns them through ListCallback as
 * PrevSearchDataModel items. fetchPreviousSearches reads the stored credentials, builds a JSON
 * POST and queues it on RequestManager. parseNetworkResponse records the HTTP status before the
 * success listener passes it on with the list. Failures are logged to Firebase Analytics and
 * reported through onListError.
 */
package app.auth.signup

import android.app.Activity
import android.os.Bundle
import app.gallery.model.PrevSearchDataModel
import app.userprefs.RequestManager
import app.userprefs.SecurePrefs
import billing.callback.ListCallback
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalrirel.zenvilin.R
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class PreviousSearchesRequest(
    val activity: Activity,
    val listener: ListCallback
) {



    fun fetchPreviousSearches (page: Int) {
        val url = activity.getString(R.string.db_request_url)

        // Captured by the anonymous request and overwritten with the HTTP status in
        // parseNetworkResponse, which Volley runs before it delivers the success callback.
        var resultCode: Int? = 1
        val resultList = ArrayList<PrevSearchDataModel>()

        val securePrefs = SecurePrefs(activity)
        // Both credentials must already be stored; the !! throws if either value is null.
        val userId = securePrefs.readValue(securePrefs.userIdTag).value!!
        val userToken = securePrefs.readValue(securePrefs.userTokenTag).value!!

        val params: MutableMap<String, Any> = LinkedHashMap()
        params["function"] = "get_user_searches"
        params["user_id"] = userId
        params["token"] = userToken
        params["level"] = page

        // Unix time in whole seconds, sent as a string. toSeconds truncates, so 1500 ms becomes
        // "1".
        params["payload"] = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
        val json = JSONObject(params)


        val jsonObjectRequest = object : JsonObjectRequest(

            Request.Method.POST,
            url,
            json,
            Response.Listener { response ->


                val jsonArray = response.optJSONArray("results")!!

                // Each entry becomes one model. A missing id, image_url, date_time,
                // cropped_image_url or vector key throws JSONException.
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)

                    //Face vector string as json
                    val vectorContainer = jsonObject.getJSONArray("vector")
                    val fVector = DoubleArray(vectorContainer.length())

                    for (i in 0 until vectorContainer.length()) {
                        // optDouble yields NaN for an entry that is not a number, instead of
                        // throwing.
                        fVector[i] = vectorContainer.optDouble(i)
                    }
                    val id = jsonObject.getInt("id")
                    val imageUrl = jsonObject.getString("image_url")
                    val dateTime = jsonObject.getString("date_time")
                    val croppedImageUrl = jsonObject.getString("cropped_image_url")
                    resultList.add(PrevSearchDataModel(id, imageUrl, dateTime, fVector, croppedImageUrl))

                }

                // Called once with the whole page. An empty results array gives an empty list.
                listener.onListLoaded(resultCode, resultList)

            },
            Response.ErrorListener { error ->

                val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                // The failure is logged as a network_error event. A missing message or
                // networkResponse is recorded as the text "null".
                val params = Bundle()
                params.putString("place", "GetPreviousSearchesNetworkCall")
                params.putString("error_message", error?.message.toString())
                params.putString("error_network_response", error?.networkResponse?.statusCode.toString())
                firebaseAnalytics.logEvent("network_error", params)

                listener.onListError(error)
            }
        ){override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
            resultCode = response.statusCode
            return super.parseNetworkResponse(response)
        }}

        // Caching is off, so every page request goes to the server.
        jsonObjectRequest.setShouldCache(false)
        // A retry maximum of -1 fails Volley's retry check on the first timeout, so the request is
        // sent only once.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, -1, 1f)

        RequestManager.getInstance(activity)
            .addToQueue(jsonObjectRequest)


    }
}
