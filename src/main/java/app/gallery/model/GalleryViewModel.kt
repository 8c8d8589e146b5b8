/*
 * Keeps the state for loading media store images: a main-thread coroutine scope, the query's
 * columns, sort order and cancellation signal, and the observable list and loading flag that
 * loadGalleryImages fills. Clearing the view model cancels both the coroutines and any running
 * query.
 */
package app.gallery.model

import android.os.CancellationSignal
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GalleryViewModel : ViewModel(), CoroutineScope {

    val job: Job = Job()

    /**
     * Coroutines launched here run on the main dispatcher as children of job, so cancelling job
     * stops them.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    val cancelListener = CancelLogListener

    /**
     * Passed to the query; cancelling it aborts that query and triggers the log listener.
     */
    val cancellationSignal: CancellationSignal = CancellationSignal()

    val projection = arrayOf(
        MediaStore.Images.ImageColumns._ID,
        MediaStore.Images.ImageColumns.DISPLAY_NAME
    )

    val sortOrder = "${MediaStore.Images.ImageColumns.DATE_ADDED} DESC"

    /**
     * Backing list that loadGalleryImages appends to and then publishes through imageList.
     */
    val images = arrayListOf<GalleryImageDataModel>()

    val imageList : MutableLiveData<ArrayList<GalleryImageDataModel>> = MutableLiveData<ArrayList<GalleryImageDataModel>>()

    var loading = MutableLiveData<Boolean>(false)

    var count = MutableLiveData<Int>(0)

    /**
     * Loads the gallery images in this view model's scope, from the given cursor index.
     */
    fun GetImages(cursorIndex: Int) = launch { loadGalleryImages(cursorIndex) }

    override fun onCleared() {
        job.cancel()
        cancellationSignal.cancel()
    }

    object CancelLogListener: CancellationSignal.OnCancelListener {
        override fun onCancel() {
            Log.d("db_operations", "Operation Cancelled ")
        }
    }
}
