/*
 * Backs Volley's ImageLoader with a key-to-bitmap map that counts entries rather than bytes.
 * Putting a 21st key drops the entry least recently read or written.
 */
package app.userprefs

import android.graphics.Bitmap
import android.util.LruCache
import com.android.volley.toolbox.ImageLoader

/**
 * The image loader's in-memory cache: keeps the most recently used bitmaps, up to 20.
 */
class BitmapCache : ImageLoader.ImageCache {
    private val cache = LruCache<String, Bitmap>(20)

    override fun getBitmap(url: String): Bitmap? = cache.get(url)

    override fun putBitmap(url: String, bitmap: Bitmap) {
        cache.put(url, bitmap)
    }
}
