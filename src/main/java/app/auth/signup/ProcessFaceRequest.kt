/*
 * Sends image data with the stored credentials to the face processing endpoint and reports the
 * outcome through StatsCallback. The success listener branches on whether the response carries a
 * face_vector array. If it does, the listener parses the vector, the result code and the cropped
 * image URL and passes them to onFaceProcessed. Network failures are logged to Firebase Analytics
 * before onFaceProcessError is called.
 */
package app.auth.signup

import android.app.Activity
import android.os.Bundle
import android.util.Log
import app.userprefs.RequestManager
import app.userprefs.SecurePrefs
import billing.callback.StatsCallback
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalrirel.zenvilin.R
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class ProcessFaceRequest (
    val activity: Activity,
    val listener: StatsCallback
) {

    fun processImage(imageData: String) {
        val url = activity.getString(R.string.face_process_url)

        val securePrefs = SecurePrefs(activity)
        // The !! throws when no user id or token is stored, before any request is built.
        val userId = securePrefs.readValue(securePrefs.userIdTag).value!!
        val userToken = securePrefs.readValue(securePrefs.userTokenTag).value!!
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["function"] = "process_image"
        params["user_id"] = userId
        params["token"] = userToken
        params["image_data"] = imageData
        // Whole seconds since the epoch, truncated and sent as a string.
        params["payload"] = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
        Log.d("VOLLEY_TAG", "Image Data $imageData")
        Log.d("VOLLEY_TAG", "User Id ${securePrefs.readValue(securePrefs.userIdTag).parseValue()}")
        val json = JSONObject(params)

        /**
         * This is where request is done
         * Success and error listeners are called
         * **/
        val jsonObjectRequest = JsonObjectRequest(

            Request.Method.POST,
            url,
            json,
            Response.Listener { response ->

                if (response.optJSONArray("face_vector") == null) {
                    // A response without a face_vector array ends with onNoFaceFound and no
                    // parsed values.
                    listener.onNoFaceFound()
                } else {

                    // Reached only when face_vector is an array, so this lookup succeeds.
                    val jsonArray = response.getJSONArray("face_vector")
                    val fVector = DoubleArray(jsonArray.length())
                    for (i in 0 until jsonArray.length()) {
                        // getDouble throws on a non-numeric entry, unlike the optDouble used for
                        // stored searches.
                        fVector[i] = jsonArray.getDouble(i)
                    }

                    // Once a vector is present, result and cropped_image are required; if either
                    // is missing, JSONException is thrown.
                    val result = response.getInt("result")
                    val croppedImageUrl = response.getString("cropped_image")


                    listener.onFaceProcessed(result, fVector, croppedImageUrl)
                }
            },
            Response.ErrorListener { error ->

                val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                // A null message or status code is recorded as the string "null".
                val params = Bundle()
                params.putString("place", "FaceProcessRequestNetworkCall")
                params.putString("error_message", error?.message.toString())
                params.putString("error_network_response", error?.networkResponse?.statusCode.toString())
                firebaseAnalytics.logEvent("network_error", params)

                listener.onFaceProcessError(error)
            }
        )

        // As in the search list request, caching is off and a retry maximum of -1 allows a single
        // attempt.
        jsonObjectRequest.setShouldCache(false)
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, -1, 1f)

        // The request is queued asynchronously, so processImage returns before any callback fires.
        RequestManager.getInstance(activity)
            .addToQueue(jsonObjectRequest)
    }


}
