/*
 * Posts an image, and optionally a cropped version of it, to a search endpoint and turns the reply
 * into OutSourceData items for an ItemsCallback. sendVectorSearch reads the stored user id and
 * token, builds the JSON body and queues a Volley POST. The response listener then fills the
 * shared results list. The error listener logs a Firebase event before reporting. The call returns
 * at once, and results changes only when a reply arrives.
 */
package app.auth.signup

import android.app.Activity
import android.os.Bundle
import app.gallery.model.OutSourceData
import app.userprefs.RequestManager
import app.userprefs.SecurePrefs
import billing.callback.ItemsCallback
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalrirel.zenvilin.R
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class ImageSearchClient(
    val activity: Activity,
    val listener: ItemsCallback
) {
    val results = arrayListOf<OutSourceData>()

    fun sendVectorSearch(imageData: String, croppedImage: String?): Unit {

        val url = activity.getString(R.string.new_out_source_search_url)

        val userPrefs = SecurePrefs(activity)
        // Both values must already be stored. A null value makes the !! throw before any request
        // is built.
        val userId = userPrefs.readValue(userPrefs.userIdTag).value!!
        val token = userPrefs.readValue(userPrefs.userTokenTag).value!!

        val jsonParams = mutableMapOf<String,Any?>()

        jsonParams.put("function", "process_vector")
        jsonParams.put("user_id", userId)
        jsonParams.put("token", token)
        jsonParams.put("image_data",imageData)
        jsonParams.put("cropped_image_data",croppedImage)
        jsonParams.put("recursive",0)

        // Current time in whole seconds as a string. toSeconds truncates, so 5,999 ms becomes "5".
        jsonParams.put("payload", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString())

        // getBody below sends this object, because the request is built with a null body object.
        val params = JSONObject(jsonParams)

        val outSourceRequest = object: JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->

                val resultArray = response.getJSONArray("result")
                val dataCount = resultArray.length()
                // Each search's answer replaces the one before it in the shared list.
                results.clear()
                for (i in 0 until dataCount) {
                    val jsonObject: JSONObject = resultArray.getJSONObject(i)
                    // Every element must carry photo_data and website_link strings, or getString
                    // throws JSONException.
                    val data = jsonObject.getString("photo_data")
                    val webpage = jsonObject.getString("website_link")


                    val usr = OutSourceData(data,webpage)

                    // The listener always gets this same list.
                    results.add(usr)
                }

                listener.onItemsLoaded(results)


            },
            Response.ErrorListener {
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)

                val bundle = Bundle()
                bundle.putString("place","OutSource Fetch Error")
                // A null error or message yields the string "null", since toString is called on a
                // nullable value.
                bundle.putString("error_message",it?.message.toString())
                bundle.putString("error_network_response",it?.networkResponse?.statusCode.toString())

                mFirebaseAnalytics.logEvent("network_error",bundle)
                // Failures are reported through onItemsError, after the analytics event is
                // logged.
                listener.onItemsError(it)
            }
        ){

            override fun getBody(): ByteArray {

                val requestBody: String = params.toString()
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            // Matches the UTF-8 bytes that getBody produces.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }


        }
        // Each search goes to the network instead of being served from Volley's response cache.
        outSourceRequest.setShouldCache(false)
        // No socket timeout and no retries
        outSourceRequest.setRetryPolicy(DefaultRetryPolicy(0, -1, 1f))

        RequestManager.getInstance(activity).addToQueue(outSourceRequest)

    }
}
