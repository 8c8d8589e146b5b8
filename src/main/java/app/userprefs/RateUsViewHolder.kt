/*
 * Holds one rating row of a RecyclerView list and looks up its views once, when the holder is
 * created, so binding code can reach the rating bar directly.
 */
package app.userprefs

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrirel.zenvilin.R

class RateUsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
     /**
      * Declared lateinit but always assigned in init, so reading it after construction never
      * throws.
      */
     lateinit var ratingBar: RatingBar
     init {
         val rateUsConstraint: ConstraintLayout = itemView.findViewById(R.id.rate_us_constraint)
         val rateUsCard: CardView = itemView.findViewById(R.id.rate_us_card)
         val didYouLikeText: TextView = itemView.findViewById(R.id.did_you_like_text)
         ratingBar = itemView.findViewById(R.id.ratingBar)
     }
}
