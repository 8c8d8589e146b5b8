/*
 * Holds an observable boolean flag starting false and integer count starting zero.
 */
package app.gallery.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CounterStateViewModel : ViewModel() {

    val flag = MutableLiveData<Boolean>(false)
    val count = MutableLiveData<Int>(0)

}
