/*
 * Looks up a view's NavController through Navigation, which throws IllegalStateException when none
 * is set.
 */
package app.navigation.ext

import android.view.View
import androidx.navigation.NavController
import androidx.navigation.Navigation

fun View.findNavigationController(): NavController{
    return Navigation.findNavController(this)
}
