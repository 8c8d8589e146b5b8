/*
 * A Volley StringRequest that sends a JSONObject as the POST or PUT body and hands the raw
 * response text to the given listener.
 */
package app.auth.signup

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

class JsonBodyRequest2(holder: ActivityHolder,
                                   private val jsonBody: JSONObject,
                                   tag: String,
                                   method: Int,
                                   url: String,
                                   listener: Response.Listener<String>,
                                   errorListener: Response.ErrorListener
) : StringRequest(
    method, url, listener, errorListener
) {

    /**
     * The JSON is serialized again on each call. Kotlin's toByteArray defaults to UTF-8, which
     * matches the charset declared in getBodyContentType.
     */
    override fun getBody(): ByteArray? {
        return jsonBody.toString().toByteArray()
    }

    override fun getBodyContentType(): String? {
        return "application/json; charset=utf-8"
    }
}
