/*
 * Describes one gallery image by content Uri, with optional name, thumbnail and date.
 */
package app.gallery.model

import android.graphics.Bitmap
import android.net.Uri

data class GalleryImageDataModel(

    val uri: Uri,
    val name: String? = null,
    val thumbnail: Bitmap? = null,
    val dateAdded: String? = null

)
