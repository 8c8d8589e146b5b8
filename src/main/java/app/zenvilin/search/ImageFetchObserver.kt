/*
 * When an observed image fetch reports true, stores an encoded "1" in the activity's private
 * "newuserr" preferences; false changes nothing.
 */
package app.zenvilin.search

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.userprefs.TextEncoder
import com.zalrirel.zenvilin.MainActivityFragments.HomeFragment
import androidx.lifecycle.Observer

class ImageFetchObserver(private val fragment : HomeFragment) : Observer<Boolean> {
    override fun onChanged(it: Boolean) {
        Log.d("Images", "Image fetch finished : ")

        if (it) {
            val prefsName = "newuserr"
            // requireActivity throws IllegalStateException if the fragment is detached when the
            // value arrives.
            val sharedPrefsPrivate: SharedPreferences =
                fragment.requireActivity().getSharedPreferences(
                    prefsName,
                    Context.MODE_PRIVATE
                )
            val editorPrivate = sharedPrefsPrivate.edit()
            val textEncrypter = TextEncoder()
            val value = textEncrypter.encrypt("1")
            editorPrivate.putString("bdfflkbmsodm", value)
            // apply() writes to disk asynchronously, so the value may not be on disk yet when
            // onChanged returns.
            editorPrivate.apply()
        }

    }
}
