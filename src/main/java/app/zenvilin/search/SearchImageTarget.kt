package app.zenvilin.search

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.auth.signup.ProcessFaceRequest
import b.c.a.p.h.c
import b.c.a.p.i.b_2
import com.zalrirel.zenvilin.MainActivityFragments.SearchFragment

// Image loading target
class SearchImageTarget(
    private val fragment : SearchFragment
) : c<Bitmap>() {
    /**
     * Each loaded bitmap is encoded by the fragment and sent through a new ProcessFaceRequest.
     */
    override fun b(resource: Bitmap, transition: b_2<in Bitmap>?) {

        val ctx = fragment.requireActivity()
        val processFaceRequest = ProcessFaceRequest(ctx, fragment)
        processFaceRequest.processImage(fragment.encodeBitmap(resource))

    }
    /**
     * The placeholder drawable is ignored.
     */
    override fun f(placeholder: Drawable?) {}
}
