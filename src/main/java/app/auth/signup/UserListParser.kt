/*
 * Turns the "response" array of a JSON reply into VKUser objects, appends them to the session's
 * results and hands a sorted copy to the session's callback. The optional bdate, city and country
 * fields are set only when present.
 */
package app.auth.signup

import app.gallery.model.VKUser
import com.android.volley.Response
import org.json.JSONObject

class UserListParser<T>(private val session: SearchSession, private val extrasById: HashMap<String,String> ) : Response.Listener<T> {
    override fun onResponse(response: T) {

        // The cast assumes T is JSONObject. Any other response type throws ClassCastException.
        val users = (response as JSONObject).getJSONArray("response")

        val dataCount = users.length()
        for (k in 0 until dataCount) {
            val jsonObject: JSONObject = users.getJSONObject(k)
            val firstName = jsonObject.getString("first_name")
            val lastName = jsonObject.getString("last_name")
            val photoMaxUrl = jsonObject.getString("photo_max")

            val id = jsonObject.getString("id")

            val usr = VKUser(firstName,lastName,photoMaxUrl,id)




            if(jsonObject.has("bdate"))
                usr.bdate = jsonObject.getString("bdate")



            if(jsonObject.has("city")){
                val cityObj = jsonObject.getJSONObject("city")
                usr.city = cityObj.getString("title")
            }


            if(jsonObject.has("country")){
                val countryObj = jsonObject.getJSONObject("country")
                usr.country = countryObj.getString("title")
            }


            // An id missing from extrasById leaves matchRate null.
            usr.matchRate = extrasById[jsonObject.getString("id")]

            session.results.add(usr)

        }


        // Results are never cleared here, so the sort covers every user added to this session so
        // far.
        val sortedList = session.results.sortedWith(PriorityComparator())

        session.listener.onProfilesLoaded(ArrayList(sortedList))
    }
}
