package app.userprefs

import android.content.Context
import b.b.c.o

class RequestManager(context: Context) {
    private val queue by lazy { QueueInitializer(context).invoke() }
    private val network by lazy { b.b.c.x.g_2(queue, BitmapCache()) }

    /**
     * Registers the request with the queue and numbers it in increasing order, then routes it to
     * queue.c or queue.d according to req.l.
     */
    fun <T> addToQueue(req: o<T>) {
        req.k = queue
        synchronized(queue.b) {
            queue.b.add(req)
        }
        req.j = queue.a.incrementAndGet()
        req.g("add-to-queue")
        (if (!req.l) queue.d else queue.c).add(req)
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
