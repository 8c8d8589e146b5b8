/*
 * RecyclerView adapter that shows each gallery image with Glide. On a tap it navigates from the
 * main fragment to search, passing that image's URI as a string. Each bind sets a fresh click
 * listener that captures the bound position.
 */
package app.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.zenvilin.search.MainToSearchDirections
import app.gallery.model.GalleryImageDataModel
import com.bumptech.glide.Glide
import com.zalrirel.zenvilin.R

class GalleryAdapter(private val context: Context, private var galeryDataModels : ArrayList<GalleryImageDataModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        return galeryDataModels.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.galery_image, parent,false)
        return GalleryImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder only creates GalleryImageViewHolder.
        Glide.with(context).asDrawable().load(galeryDataModels[position].uri)
            .into((holder as GalleryImageViewHolder).imageView)


        holder.imageView.setOnClickListener {
            // Once a first tap has moved away from the main fragment, later taps find another
            // destination and do nothing.
            val destination = Navigation.findNavController(it).currentDestination

            // Only open the search screen while the main fragment is shown
            if (destination != null && destination.id == R.id.main_fragment) {
                Navigation.findNavController(it).navigate(
                    MainToSearchDirections(galeryDataModels[position].uri.toString()))
            }
        }


    }

}
