/*
 * Asks the database endpoint how many searches the user made today and reports the counts, flags
 * and dates through the ParseCallback in RequestContext. When the subscribed value parses to 0,
 * fetchSearchCount first suspends for a delay taken from remote config, then builds and queues the
 * POST. parseNetworkResponse stores the HTTP status in statusCode so the success listener can pass
 * it along.
 */
package app.auth.signup

import app.userprefs.RequestManager
import app.userprefs.SecurePrefs
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrirel.zenvilin.R
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class SearchCountRequest(
    private val requestContext: RequestContext,
    private val userPrefs: SecurePrefs
) {

    /**
     * Null until a response is parsed. The value is kept across calls on the same instance.
     */
    private var statusCode: Int? = null

    suspend fun fetchSearchCount() {
        if (userPrefs.readValue(userPrefs.subscribedTag).parseValue() == 0) {
            // Read as milliseconds, since delay takes milliseconds. For example, 3000 pauses for
            // three seconds, and 0 or a negative value skips the pause.
            val freeUserDelay: Long = requestContext.mFireBaseRemoteConfig.getLong("free_users_delay")

            if (freeUserDelay > 0) {
                delay(freeUserDelay)
            }

        }

        val url = requestContext.activity.getString(R.string.db_request_url)

        // The !! throws if no user id or token is stored.
        val userId = userPrefs.readValue(userPrefs.userIdTag).value!!
        val userToken = userPrefs.readValue(userPrefs.userTokenTag).value!!

        val params: MutableMap<String, Any> = LinkedHashMap()
        params["function"] = "get_search_count_today"
        params["user_id"] = userId
        params["token"] = userToken
        params["payload"] = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()

        val json = JSONObject(params)


        val jsonObjectRequest = object : JsonObjectRequest(

            Request.Method.POST,
            url,
            json,
            Response.Listener { response ->
                val searchCountToday = response.getInt("search_count_today")
                // Every field is required; a missing key makes the listener throw JSONException.
                val suspended = response.getInt("suspended")
                val restrictionActive = response.getInt("restriction_active")
                val registrationStr = response.getString("registration_date")
                val todayStr = response.getString("today")

                // statusCode already holds this response's status, set in parseNetworkResponse
                // before the listener runs.
                requestContext.listener.onSearchCountLoaded(statusCode, searchCountToday, suspended, restrictionActive, registrationStr, todayStr)
            },
            Response.ErrorListener { error ->
                // Errors of this request are ignored
            }
        ){override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
            statusCode = response.statusCode
            return super.parseNetworkResponse(response)
        }}

        // Only the wait suspends. The request is queued, and the function returns without waiting
        // for the reply.
        RequestManager.getInstance(requestContext.activity)
            .addToQueue(jsonObjectRequest)

    }

}
