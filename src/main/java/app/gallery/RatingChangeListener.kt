/*
 * Handles rating-bar changes made by the user. It saves the rating as text in private preferences,
 * then opens the rate-us dialog from the search results screen, passing the rating as a float.
 */
package app.gallery

import android.content.Context
import android.os.Bundle
import android.widget.RatingBar
import androidx.navigation.Navigation
import app.auth.signup.ActivityHolder
import app.userprefs.TextEncoder
import com.zalrirel.zenvilin.R

class RatingChangeListener(val host: ActivityHolder) : RatingBar.OnRatingBarChangeListener {

    override fun onRatingChanged(
        ratingBar: RatingBar,
        rating: Float,
        fromUser: Boolean
    ) {
        // fromUser is false when the rating is set from code, so such changes neither write
        // preferences nor navigate.
        if (fromUser) {
            val tag = arrayOf("in_app_rate_us_value", "bjsfnblknrb")
            // Four stars, for example, gives the string "4.0".
            val value = rating.toString()
            val editor = host.activity.getSharedPreferences("newuserr", Context.MODE_PRIVATE).edit()
            // The rating is stored in encoded form
            editor.putString(tag[1], TextEncoder().encrypt(value))
            editor.apply()
            // The controller is found through the view with the rating bar's id in the activity.
            // The action starts from the search results destination, so it works only while that
            // screen is current.
            val navController = Navigation.findNavController(host.activity, ratingBar.id)
            val action = Bundle()
            action.putFloat("rating", rating)
            navController.navigate(
                R.id.action_searchResultFrag_to_inAppRateUsDialogFrag,
                action
            )
        }
    }
}
