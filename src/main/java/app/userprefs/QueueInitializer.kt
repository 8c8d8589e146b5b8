package app.userprefs

import android.content.Context
import b.b.c.d_2
import b.b.c.j_2
import b.b.c.p
import java.io.File

/**
 * Builds the queue on a disk cache under cacheDir/"volley" and starts its dispatchers.
 */
class QueueInitializer(private val context: Context) : Function0<p> {
    override fun invoke(): p {

            val applicationContext:Context = context.applicationContext
            val basicNetwork = b.b.c.x.b_2(b.b.c.x.f_2())
            val file: File = File(applicationContext.cacheDir, "volley")
            var volleyCacheDir: File? = file
            val diskBasedCache = b.b.c.x.d_2(volleyCacheDir!!)
                return p(diskBasedCache, basicNetwork).apply {
                    // stop any running dispatchers before starting fresh ones
                    i?.h = true;i?.interrupt(); h.forEach { it?.h = true;it?.interrupt() }
                    // Starts one d_2 plus one j_2 for each slot of h, so h.size sets how many j_2
                    // run.
                    val cacheDispatcher = d_2(c, d, e, g)
                    i = cacheDispatcher
                    cacheDispatcher.start()
                    for (i in h.indices) {
                        val networkDispatcher: j_2 = j_2(d, f, e, g)
                        h[i] = networkDispatcher
                        networkDispatcher.start()
                    }
                }


    }
}
