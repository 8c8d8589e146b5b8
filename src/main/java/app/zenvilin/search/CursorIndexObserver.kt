package app.zenvilin.search

import android.util.Log
import app.userprefs.SecurePrefs
import app.viewmodel.r

class CursorIndexObserver(private val target : SecurePrefs) : r<Int> {
    override fun a(it: Int) {
        Log.d("Images", "cursor index : $it")

        // Each emitted index overwrites the saved one, so the latest value wins.
        target.saveInt(target.cursorLastPositionTag, it)
    }
}
