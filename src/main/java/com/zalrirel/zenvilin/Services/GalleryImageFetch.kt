/*
 * A bound service whose onBind returns a LocalBinder. It holds a MediaStore projection of image id
 * and display name, a newest-first sort order by date added, an image list, and a coroutine scope.
 */
package com.zalrirel.zenvilin.Services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.provider.MediaStore

import app.gallery.model.GalleryImageDataModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class GalleryImageFetch: Service() {

    private val projection = arrayOf(

        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME
    )

    private val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"

    private val images = ArrayList<GalleryImageDataModel>()

    // Binder given to clients.
    private val binder = LocalBinder()

    // Class used for the client Binder.
    internal inner class LocalBinder : Binder()

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    private val job = Job()

    /**
     * Coroutines started in this scope run on the IO dispatcher and can be cancelled together
     * through job.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)

}
