/*
 * Builds and starts a Volley request queue that caches responses on disk in a "volley" folder
 * under the app's cache directory and sends requests through a HurlStack-backed network. Each
 * invoke() call creates a new, already running queue.
 */
package app.userprefs

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import java.io.File

/**
 * Implementing Function0 lets callers treat the initializer as a plain function, as RequestManager
 * does by calling invoke() inside a lazy block.
 */
class QueueInitializer(private val context: Context) : Function0<RequestQueue> {
    override fun invoke(): RequestQueue {

            val applicationContext:Context = context.applicationContext
            val basicNetwork = BasicNetwork(HurlStack())
            val diskBasedCache = DiskBasedCache(File(applicationContext.cacheDir, "volley"))
                return RequestQueue(diskBasedCache, basicNetwork).apply {
                    // Stops any running dispatchers, then starts one cache dispatcher and one
                    // network dispatcher per thread-pool slot.
                    start()
                }


    }
}
