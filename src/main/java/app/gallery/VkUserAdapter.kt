/*
 * Binds a mixed list of search results into a RecyclerView and picks a row kind from each item's
 * runtime type: a Float becomes an in-app rating row, an OutSourceData becomes an external result,
 * and anything else is treated as a VKUser. getItemViewType maps each item to a type number,
 * onCreateViewHolder inflates the layout for that number, and onBindViewHolder casts the item back
 * and fills the row. User rows and external rows share SearchResultViewHolder and the same layout.
 * The shared situation value is read at bind time to decide whether a row shows a real name and
 * link or masks them behind an unlock button.
 */
package app.gallery

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView

import app.gallery.model.OutSourceData
import app.gallery.model.VKUser
import app.userprefs.RateUsViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.MainActivity

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.roundToInt
import unlock.model.UnlockState

/**
 * items and situation are mutable, but rows already on screen keep the text and listeners from
 * their last bind, so a change shows only after the adapter is notified and rows rebind.
 */
class VkUserAdapter(val activity: MainActivity, var items: ArrayList<Any>, var situation: UnlockState, val navController: NavController) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Type numbers returned by getItemViewType. The rating row uses the literal 0, so these must
     * stay different from 0 and from each other.
     */
    private val userViewType = 1
    private val outSourceViewType = 2


    /**
     * Holds the views of search_result_layout for both VK users and external results, so each bind
     * must overwrite every field to clear values left from a recycled row.
     */
    class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        val userPhoto : ImageView = itemView.findViewById(R.id.user_vk_photo)
        val userName : TextView = itemView.findViewById(R.id.user_name)
        val userCity : TextView = itemView.findViewById(R.id.vk_user_city)
        val matchRate : TextView = itemView.findViewById(R.id.vk_match_rate)
        val contactButton : Button = itemView.findViewById(R.id.contact_button)
        val source : TextView = itemView.findViewById(R.id.source)



    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The three type checks are separate ifs rather than else-ifs, so only one runs because
        // the type numbers differ.
        val type = getItemViewType(position)

        if (type == userViewType) {

            // This cast relies on getItemViewType: any item that is neither a Float nor an
            // OutSourceData arrives here, so a non-VKUser item throws ClassCastException.
            val searchResultViewHolder = holder as SearchResultViewHolder
            val user = items[position] as VKUser

            val usersPhotoUrl = user.photoMax

            Glide.with(activity).load(usersPhotoUrl).transform(CenterCrop(), RoundedCorners(50))
                .into(searchResultViewHolder.userPhoto)

            var displayName : String

            // Unlocked rows show the full name and a button that opens the profile. Every other
            // state masks the name and turns the button into an unlock action.
            if (situation == UnlockState.NOT_LOCKED){

                displayName = user.firstName + " " + user.lastName


                searchResultViewHolder.contactButton.text = activity.getString(R.string.view)
                searchResultViewHolder.contactButton.setOnClickListener {

                    // The screen name is preferred. Without it the link falls back to the numeric
                    // id, so user id 42 gives a path ending in "id42".
                    if (user.screenName != null){
                        val profileLink = "https://vk.com/" + user.screenName

                        activity.openLink(profileLink)
                    }else{
                        val profileLink = "https://vk.com/id" + user.userId.toString()
                        activity.openLink(profileLink)
                    }


                }



            }else{
                // Keeps only the first letters, so "Anna Petrova" shows as "A... P...". Indexing
                // [0] throws if either name is empty.
                val firstNameInitial = user.firstName[0].toString() + "..."
                val lastNameInitial = user.lastName[0].toString() + "..."

                displayName = "$firstNameInitial $lastNameInitial"



                searchResultViewHolder.contactButton.text = activity.getString(R.string.unlock_results_title)
                // This is the default locked action: showVideo runs when the device is online, and
                // otherwise a long toast appears.
                searchResultViewHolder.contactButton.setOnClickListener {

                    if (activity.isConnected()){

                        activity.showVideo()


                    }else{

                        Toast.makeText(activity,activity.getString(R.string.reward_connection_error),
                            Toast.LENGTH_LONG).show()

                    }
                }
                // A premium lock takes the subscription: its button opens the premium unlock dialog
                if (situation == UnlockState.PREMIUM) searchResultViewHolder.contactButton.setOnClickListener(PremiumUnlockClickListener(this))

            }


            searchResultViewHolder.userName.text = displayName

            // VK rows use a fixed source label, while external rows take theirs from the host of
            // their link.
            searchResultViewHolder.source.text = "vk.com"


            var birthDateStr : String
            if (user.bdate != null){
                birthDateStr = user.bdate!!
            }else{
                // Never parses as a valid date, so a missing birthdate counts as invalid
                birthDateStr = "0.0.0"


            }

            var ageStr =  "0"



            var birthDateValid = false

            if (birthDateStr != null){

                // Strict parsing makes out-of-range or partial dates fail, so "31.02.1990" and a
                // date with no year such as "5.3" both count as invalid instead of being rolled
                // over.
                var sdf = SimpleDateFormat("dd.MM.yyyy", Locale.US)
                sdf.isLenient = false

                try {
                    val date = sdf.parse(birthDateStr)
                    birthDateValid = true
                } catch (e: ParseException) {
                    birthDateValid = false
                }
            }




            // Picks the second text line. With no date, city or country it shows the no-info
            // string. With only a place it shows the city, or the country if there is no city.
            // With only a valid date it shows the age. With both it shows "place,age", and city
            // wins over country.
            if (!birthDateValid && user.city == null && user.country == null){
                searchResultViewHolder.userCity.text = activity.getString(R.string.no_info)
            }else{
                if (!birthDateValid){
                    if (user.city != null){
                        searchResultViewHolder.userCity.text = user.city
                    }else{
                        if (user.country != null){
                            searchResultViewHolder.userCity.text = user.country
                        }
                    }

                }else{

                    if (user.city == null && user.country == null){
                        // This formatter is lenient, but it only receives strings that already
                        // passed the strict parse above.
                        var sdf = SimpleDateFormat("dd.MM.yyyy", Locale.US)

                        try {
                            val dob = sdf.parse(birthDateStr)
                            val dobCal = Calendar.getInstance()
                            val today = Calendar.getInstance()
                            dobCal.time = dob

                            // Subtracts birth year from the current year, then takes one off if
                            // this year's birthday is still ahead. For example, a difference of 34
                            // with the same month and today's day 10 before birth day 20 gives 33.
                            var age = today.get(Calendar.YEAR) - dobCal.get(Calendar.YEAR)
                            if (today.get(Calendar.MONTH) < dobCal.get(Calendar.MONTH) ||
                                (today.get(Calendar.MONTH) == dobCal.get(Calendar.MONTH) &&
                                    today.get(Calendar.DAY_OF_MONTH) < dobCal.get(Calendar.DAY_OF_MONTH))){
                                age--
                            }

                            // If parsing threw, the empty catch leaves ageStr at "0", and the row
                            // shows age 0.
                            ageStr = age.toString()

                        } catch (e: ParseException) {

                        }

                        searchResultViewHolder.userCity.text = activity.getString(R.string.adapter_age,
                            ageStr)

                    }else{


                        var sdf = SimpleDateFormat("dd.MM.yyyy", Locale.US)

                        try {
                            val dob = sdf.parse(birthDateStr)
                            val dobCal = Calendar.getInstance()
                            val today = Calendar.getInstance()
                            dobCal.time = dob

                            // Same age calculation as the branch above, repeated for the case
                            // where a place is also known.
                            var age = today.get(Calendar.YEAR) - dobCal.get(Calendar.YEAR)
                            if (today.get(Calendar.MONTH) < dobCal.get(Calendar.MONTH) ||
                                (today.get(Calendar.MONTH) == dobCal.get(Calendar.MONTH) &&
                                    today.get(Calendar.DAY_OF_MONTH) < dobCal.get(Calendar.DAY_OF_MONTH))){
                                age--
                            }

                            ageStr = age.toString()

                        } catch (e: ParseException) {

                        }

                        val place : String

                        if (user.city != null){
                            place = user.city!!
                            // There is no space after the comma, so city "Omsk" with age 33 shows
                            // as "Omsk,33".
                            searchResultViewHolder.userCity.text = "$place,$ageStr"
                        }else{
                            if (user.country != null){
                                place = user.country!!
                                searchResultViewHolder.userCity.text = "$place,$ageStr"

                            }
                        }

                    }

                }

            }

            // Scales the fraction to a percentage and rounds it. For example, 0.876 becomes 87.6,
            // then 88, and is shown as "%88".
            val rate = user.matchRate?.toFloat()?.times(100)
            val rateInt : Int? = rate?.roundToInt()

            // When matchRate is null this string would read "%null". The check below shows "%0" in
            // that case instead.
            val matchRateNew = "%$rateInt"

            // This second strict parse only feeds the debug log that follows.
            var birthDateValidSD = false

            if (birthDateStr != null){

                var sdf = SimpleDateFormat("dd.MM.yyyy", Locale.US)
                sdf.isLenient = false

                try {
                    val date = sdf.parse(birthDateStr)
                    birthDateValidSD = true
                } catch (e: ParseException) {
                    birthDateValidSD = false
                }
            }

            Log.d("VK", "Birthdate : ${user.bdate} isValid : $birthDateValidSD")
            Log.d("VK", "Match Rate Before Process : ${user.matchRate} After Process : $matchRateNew")

            if (user.matchRate != null){
                searchResultViewHolder.matchRate.text = matchRateNew
            }else{
                searchResultViewHolder.matchRate.text = "%0"
            }

        }

        if (type == 0) {
            val rateUsViewHolder = holder as RateUsViewHolder

            // A nonzero value pre-fills the stars. A value of 0 leaves the bar as inflated, or as
            // it was from the holder's previous bind.
            val rateInfo = items[position] as Float

            if (rateInfo != 0F){

                rateUsViewHolder.ratingBar.rating = rateInfo

            }

            // The listener runs on each rating change. A rating of 5 calls rateReview and sets
            // rate5 on the activity, and any other value is passed to rateReviewLowRate.
            rateUsViewHolder.ratingBar.onRatingBarChangeListener =
                RatingBar.OnRatingBarChangeListener { _ , rating, _ ->

                    Log.d("RATING", "Rating Client : $rating")
                    // An exception from either activity call is logged and swallowed, so a failed
                    // review flow doesn't propagate out of the listener.
                    try {

                        if (rating == 5F){

                            activity.rateReview()
                            activity.rate5 = true
                            Log.d("RATING", "Rating Client Inside: $rating")


                        }else{

                            activity.rateReviewLowRate(rating)



                        }

                    }catch (ex : Exception){
                        Log.d("RATING", "Rating Review ex: ${ex.message} ${ex.localizedMessage} ${ex.stackTrace} ")
                        return@OnRatingBarChangeListener
                    }

                }



        }

        // External results carry their photo as a base64 string, which is decoded to a bitmap on
        // each bind before Glide crops and rounds it.
        if (type == outSourceViewType){
            val searchResultViewHolder = holder as SearchResultViewHolder
            val user = items[position] as OutSourceData

            val bytePhoto = Base64.decode(user.photoString, Base64.DEFAULT)

            val photoBmp = BitmapFactory.decodeByteArray(bytePhoto,0, bytePhoto.size)

            Glide.with(activity).load(photoBmp).transform(CenterCrop(), RoundedCorners(50)).into(searchResultViewHolder.userPhoto)


            if (situation == UnlockState.NOT_LOCKED){

                searchResultViewHolder.contactButton.text = activity.getString(R.string.view)
                searchResultViewHolder.contactButton.setOnClickListener {

                    // Unlocked external rows open photoLink directly. A null link leaves the
                    // button doing nothing when tapped.
                    if (user.photoLink != null){

                        val profileLink = user.photoLink

                        activity.openLink(profileLink)
                    }


                }

            }else{

                searchResultViewHolder.contactButton.text = activity.getString(R.string.unlock_results_title)
                searchResultViewHolder.contactButton.setOnClickListener{
                    if (activity.isConnected()){
                        activity.showVideo()

                    }else{


                        Toast.makeText(activity,
                            activity.getString(R.string.reward_connection_error),
                            Toast.LENGTH_LONG).show()

                    }

                }
                // This replaces the listener set just above, so the connectivity check and video
                // path apply only to locked states other than PREMIUM.
                if (situation == UnlockState.PREMIUM) searchResultViewHolder.contactButton.setOnClickListener(PremiumUnlockClickListener(this))

            }

            // The source label is only the host part of photoLink, with no scheme or path.
            val uri: Uri = Uri.parse(user.photoLink)
            searchResultViewHolder.source.text = uri.host
        }


    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Float is checked first, then OutSourceData. Every other item falls to userViewType, which is
     * why the bind step casts it to VKUser.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]

        return if (item is Float) {
            0
        } else {

            if (item is OutSourceData){
                outSourceViewType
            }else{
                userViewType
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(activity)

        // Type 0 gets the rating layout, and every number other than userViewType and 0 falls
        // through to the search result layout at the end.
        if (viewType == userViewType){

            // Inflate Layout
            val searchResultView = layoutInflater.inflate(R.layout.search_result_layout,parent,false)

            val searchResultViewHolder = SearchResultViewHolder(searchResultView)

            return searchResultViewHolder


        }

        if (viewType == 0) {
            val rateUsView = layoutInflater.inflate(R.layout.rate_us_in_app,parent,false)
            val rateUsViewHolder = RateUsViewHolder(rateUsView)
            return rateUsViewHolder
        }

        // Out-source results share the search result layout
        val searchResultView = layoutInflater.inflate(R.layout.search_result_layout,parent,false)

        return SearchResultViewHolder(searchResultView)

    }
}
