// Stand-in for the navigation-fragment-ktx extension Fragment.findNavController (the artifact is
// not served here): the fragment's NavController, found through NavHostFragment.
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
