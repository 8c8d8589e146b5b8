/*
 * Holds one gallery cell and looks up its ImageView once, so each bind reuses the same reference.
 */
package app.gallery

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrirel.zenvilin.R

class GalleryImageViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

    val imageView: ImageView = itemView.findViewById(R.id.gallery_image_iv)

}
