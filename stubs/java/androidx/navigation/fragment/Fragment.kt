// Stand-in for navigation-fragment-ktx's Fragment.findNavController() extension (the artifact
// isn't served for navigation 2.3.5): the nav controller of the NavHostFragment holding this one.
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
