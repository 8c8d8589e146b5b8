package app.userprefs

import android.content.Context
import com.android.volley.Request
import com.android.volley.toolbox.ImageLoader

class RequestManager(context: Context) {
    private val queue by lazy { QueueInitializer(context).invoke() }
    private val network by lazy { ImageLoader(queue, BitmapCache()) }

    /**
     * Registers the request with the queue, which numbers it in increasing order and routes it to
     * the cache or the network according to its shouldCache flag.
     */
    fun <T> addToQueue(req: Request<T>) {
        queue.add(req)
    }

    companion object {
        @Volatile
        private var instance: RequestManager? = null

        /**
         * The manager is built once; later calls ignore their context argument.
         */
        fun getInstance(context: Context) =
                instance ?: synchronized(this) {
                    instance ?: RequestManager(context).also { instance = it }
                }
    }
}
