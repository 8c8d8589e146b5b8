/*
 * Holds a single observable boolean flag that starts as false.
 */
package app.gallery.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SwitchViewModel : ViewModel() {
    val flag = MutableLiveData<Boolean>(false)
}
