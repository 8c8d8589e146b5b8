/*
 * Decodes the image at the fragment's imageUri argument into a Bitmap and returns whatever the
 * fragment's encodeBitmap makes of it. On API 28 and up ImageDecoder reads the URI; below that
 * MediaStore's getBitmap is tried first, with a file-descriptor decode as the fallback.
 */
package app.zenvilin.search

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.zalrirel.zenvilin.MainActivityFragments.SearchFragment
import java.io.IOException

class LoadSearchBitmapCoroutine(private val fragment : SearchFragment) {
    /**
     * run returns its last expression, so loadBitmap yields encodeBitmap's result.
     */
    suspend fun loadBitmap() = run {
        // Read & parse arguments
        val imageUri = SearchFragmentArgs.fromBundle(fragment.requireArguments()).imageUri
        val selectedUri = Uri.parse(imageUri)
        val bitmap: Bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(fragment.requireActivity().contentResolver, selectedUri)
            ImageDecoder.decodeBitmap(source)
        } else if (MediaStore.Images.Media.getBitmap(fragment.requireActivity().contentResolver, selectedUri) != null) {
            MediaStore.Images.Media.getBitmap(fragment.requireActivity().contentResolver, selectedUri)
        } else {
            try {
                val parcelFileDescriptor = fragment.requireContext().contentResolver.openFileDescriptor(selectedUri, "r")
                val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
                val image: Bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                parcelFileDescriptor.close()
                image
            } catch (e: IOException) {
                e.printStackTrace()
                // The caller gets the read failure itself
                throw e
            }
        }

        fragment.encodeBitmap(bitmap)
    }
}
