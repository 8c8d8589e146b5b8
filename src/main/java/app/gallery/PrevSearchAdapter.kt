/*
 * Shows earlier searches as cards, each with a thumbnail loaded by Glide from the entry's url, its
 * date, a search button and a delete icon. Every bind and click reads prevSearchDataList by
 * position, so changes to that public list need the usual notify calls before the next bind.
 * Delete records the entry's id in selectedId and opens a dialog with the position. Search
 * converts the stored vector to floats, downloads the full image as Base64 on an IO coroutine,
 * then opens the results screen with both.
 */
package app.gallery

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.StrictMode
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.gallery.model.PrevSearchDataModel
import app.gallery.model.ToggleViewModel
import com.bumptech.glide.Glide
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.net.URL
import java.net.URLConnection

/**
 * context must be a MainActivity, because both the init block and the search click cast it without
 * a check, and any other Activity throws ClassCastException.
 */
class PrevSearchAdapter(val context: Activity,var prevSearchDataList: ArrayList<PrevSearchDataModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class PrevSearchViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

        val thumbnail = itemview.findViewById<ImageView>(R.id.prev_search_img)
        val prev_search_date_tv = itemview.findViewById<TextView>(R.id.search_date)
        val searchButton = itemview.findViewById<Button>(R.id.prev_search_button)
        val deleteButton = itemview.findViewById<ImageView>(R.id.deleteImage)

    }
    /**
     * Holds the id of the entry whose delete icon was tapped most recently. It stays 0 until the
     * first tap and is not put into the navigation bundle.
     */
    var selectedId = 0
    init{
        val viewModel by (context as MainActivity).viewModels<ToggleViewModel>()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val v = LayoutInflater.from(context).inflate(R.layout.prev_search_card,parent,false)

        return PrevSearchViewHolder(v)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val imageUrl = prevSearchDataList[position].url
        // The cast holds because onCreateViewHolder returns a PrevSearchViewHolder for every view
        // type.
        Glide.with(context).load(imageUrl).into((holder as PrevSearchViewHolder).thumbnail)
        holder.prev_search_date_tv.text = prevSearchDataList[position].date
        // A new listener is made on each bind and captures this position. Its click then indexes
        // the list at that position when tapped.
        holder.searchButton.setOnClickListener(SearchClickListener(position))
        holder.deleteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedId = prevSearchDataList[position].id
                navigate(R.id.action_previousSearches_to_deletePrevImageDialog, position, v)
                Log.d("Dialog", "model pos $position")
            }
        })
    }

    override fun getItemCount(): Int {
        return prevSearchDataList.size
    }



    inner class SearchClickListener(private val position: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            // The bundle takes a float array, so each element is narrowed with toFloat, and
            // 0.1234567891 becomes about 0.12345679. An empty vector gives an empty array.
            val vector =  FloatArray(prevSearchDataList[position].vector.size)
            Log.d("Network_ZenviLin" , "The Vektor Size : " +  prevSearchDataList[position].vector.size)

            for (i in 0 until prevSearchDataList[position].vector.size ){
                vector[i] = prevSearchDataList[position].vector[i].toFloat()
                Log.d("Network_ZenviLin", "Double value : " + prevSearchDataList[position].vector[i] + "Float Value : " + vector[i])

            }
            // The download runs off the main thread; navigation happens after imageString has
            // resolved, if the list is still the screen shown.
            (context as MainActivity).lifecycleScope.launch(Dispatchers.Main) {
                // The nav controller and both strings are read before the await, while v is
                // attached and the entry is as it was at click time.
                val navController = Navigation.findNavController(v)
                val croppedImg = prevSearchDataList[position].cropped_image_url
                val url = prevSearchDataList[position].url

                // Downloads the image and returns it as a Base64 JPEG, or null on failure
                val imageString = CoroutineScope(Dispatchers.IO + Job()).async {
                    try{
                        val policy =StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        val imageURL = URL(url)
                        val connection = FirebasePerfUrlConnection.instrument(imageURL.openConnection()) as URLConnection
                        val ins = connection.getInputStream()
                        // decodeStream returns null if the bytes are not an image. compress on
                        // that null then throws, and the catch turns this into a null result.
                        val myBitmap = ins.use { BitmapFactory.decodeStream(it) }

                        val stream = ByteArrayOutputStream()
                        // Re-encodes at quality 100 whatever the source format was, so a PNG is
                        // also sent on as JPEG.
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        val byteArray: ByteArray = stream.toByteArray()

                        // Base64.DEFAULT output includes line breaks, so the string spans several
                        // lines.
                        return@async Base64.encodeToString(byteArray, Base64.DEFAULT)
                    }catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }


                // Suspends the main-thread coroutine without blocking it. image may be null, and
                // the bundle is still built with a null imageString.
                val image = imageString.await()
                val action = Bundle()
                action.putFloatArray("search_vector", vector)
                action.putString("cropped_img", croppedImg)
                action.putInt("searchCount", 0)
                // Stays false, matching cropped_img carrying the entry's cropped_image_url value
                // as read above.
                action.putBoolean("croppedImageIsBase64l", false)
                action.putString("imageString", image)
                // Navigates only if the previous-searches screen is still current. If the user
                // moved away during the download, the result is dropped, and a second tap whose
                // first already navigated does nothing.
                if (navController.currentDestination?.id == R.id.previousSearches) navController.navigate(R.id.action_previousSearches_to_searchResultFrag, action)
            }

        }

    }

    /**
     * Used by the delete click. The bundle carries only the position, under the key "position".
     */
    private fun navigate(destinationId: Int, position: Int, view: View) {
        val navController = Navigation.findNavController(view)
        val bundle = Bundle()
        bundle.putInt("position", position)
        navController.navigate(destinationId,bundle)

    }
}
