/*
 * A Glide target that, once a Bitmap has loaded, encodes it through the search fragment and passes
 * the result to a new ProcessFaceRequest built from the fragment's activity. Clearing the load
 * releases nothing here.
 */
package app.zenvilin.search

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.auth.signup.ProcessFaceRequest
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zalrirel.zenvilin.MainActivityFragments.SearchFragment

// Image loading target
class SearchImageTarget(
    private val fragment : SearchFragment
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

        val ctx = fragment.requireActivity()
        val processFaceRequest = ProcessFaceRequest(ctx, fragment)
        processFaceRequest.processImage(fragment.encodeBitmap(resource))

    }
    override fun onLoadCleared(placeholder: Drawable?) {}
}
