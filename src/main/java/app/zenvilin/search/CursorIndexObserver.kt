/*
 * Logs each observed cursor index, then persists it in SecurePrefs under cursorLastPositionTag.
 */
package app.zenvilin.search

import android.util.Log
import app.userprefs.SecurePrefs
import androidx.lifecycle.Observer

class CursorIndexObserver(private val target : SecurePrefs) : Observer<Int> {
    override fun onChanged(it: Int) {
        Log.d("Images", "cursor index : $it")

        target.saveInt(target.cursorLastPositionTag, it)
    }
}
