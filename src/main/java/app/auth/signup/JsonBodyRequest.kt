/*
 * Sends a JSONObject as the UTF-8 body of a Volley request and gets the reply back as a plain
 * string through StringRequest's listener.
 */
package app.auth.signup

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

class JsonBodyRequest(context: SignUpContext,
                      val jsonObject: JSONObject,
                      tag: String,
                      method: Int,
                      url: String,
                      listener: Response.Listener<String>,
                      errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    /**
     * Serializes the object again on each call, so edits made to jsonObject before Volley reads
     * the body are included.
     */
    override fun getBody(): ByteArray {
        val jsonRequest = jsonObject.toString()
        return jsonRequest.toByteArray(charset("utf-8"))
    }

    /**
     * Declares the same charset that getBody encodes with.
     */
    override fun getBodyContentType(): String {
        return "application/json; charset=utf-8"
    }
}
