/*
 * Runs the search screen inside SearchSupport's navigation host. openSearch navigates to
 * SearchFragment with a photo file's URI as its argument, idles, and returns the current fragment.
 * One test checks the bitmap that LoadSearchBitmapCoroutine loads and encodes. The other hands a
 * blank bitmap to SearchImageTarget and waits for the navigation its answer triggers.
 */
package app.zenvilin.search

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import app.auth.signup.BackendSupport
import app.auth.signup.BackendSupport.profileFace
import com.zalrirel.zenvilin.MainActivityFragments.SearchFragment
import com.zalrirel.zenvilin.MainActivityFragments.SearchSupport
import com.zalrirel.zenvilin.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SearchImageLoadingTest {
    private val app = SearchSupport()
    /**
     * The photo file is drawn from profileFace(0) by SearchSupport.
     */
    private val photo = app.photoOf(profileFace(0))

    private fun openSearch(): SearchFragment {
        // The photo's file URI is the navigation argument the search screen loads from.
        app.nav.navigate(MainToSearchDirections(Uri.fromFile(photo).toString()))
        app.idle()
        return app.current as SearchFragment
    }

    @Test
    fun loadBitmapEncodesThePhotoOfTheArgumentsWithItsLongSideAt1024() {
        val search = openSearch()
        // ImageDecoder (API 28 and above) needs Robolectric's native graphics, which Arm lacks:
        // the MediaStore branch for older versions decodes here
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O_MR1)
        // The real SDK_INT is restored in finally, so later tests are not run against the lowered
        // value.
        val encoded = try {
            runBlocking { LoadSearchBitmapCoroutine(search).loadBitmap() }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // the photo of the arguments, encoded by the search screen as it is sent
        val stored = MediaStore.Images.Media.getBitmap(search.requireActivity().contentResolver, Uri.fromFile(photo))
        // The loaded string equals encodeBitmap applied to the same file decoded through
        // MediaStore.
        assertEquals(search.encodeBitmap(stored), encoded)
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        val sent = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // After encoding, the longer side of the sent image is 1024 pixels.
        assertEquals(1024, maxOf(sent.width, sent.height))
    }

    @Test
    fun aLoadedImageIsSentAndItsAnswerReachesTheSearchScreen() {
        val blank = Bitmap.createBitmap(320, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Passing a null transition to onResourceReady starts the send of the blank photo.
        SearchImageTarget(openSearch()).onResourceReady(blank, null)
        // the backend replacement finds no face in a blank photo: result code 3
        BackendSupport.await {
            // Idling on each poll lets the main-thread callbacks run. takeIf stays null, so the
            // wait continues, until the no-face dialogue is the current destination.
            app.idle()
            app.nav.currentDestination!!.id.takeIf { it == R.id.noFaceDetectedDialogue }
        }
    }
}
