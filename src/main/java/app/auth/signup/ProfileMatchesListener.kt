/*
 * Turns a match response into a result code and a map from profile id to match percentage text,
 * then passes both to the MapCallback in SearchDeps.
 */
package app.auth.signup

import android.util.Log
import com.android.volley.Response
import org.json.JSONObject

class ProfileMatchesListener<T> (val context: SearchDeps): Response.Listener<T> {

    /**
     * T must be a JSONObject at runtime, or the cast throws ClassCastException.
     */
    override fun onResponse(response: T) {
        // Process the json
        val response = response as JSONObject

        // Logging
        Log.d("VOLLEY_TAG", response.toString())

        // Decompose
        val json = response.getJSONObject("profile_ids_with_match_percentages")
        val result = response.getInt("result")

        val map = HashMap<String, String>()

        val iterator = json.keys()

        // Copies every key of profile_ids_with_match_percentages; an empty object yields an empty
        // map.
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = json.getString(key)

            map[key] = value
        }


        println("json : $json")
        println("map : $map")

        context.listener.onMapLoaded(result, map)

    }
}
