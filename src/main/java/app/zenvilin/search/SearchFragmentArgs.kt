/*
 * Rebuilds the search fragment's arguments from a navigation Bundle, reversing
 * MainToSearchDirections.getArguments.
 */
package app.zenvilin.search

import android.os.Bundle

public data class SearchFragmentArgs(
  public val imageUri: kotlin.String,
  public val fromFarSource: kotlin.Boolean
) {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): SearchFragmentArgs {
      bundle.setClassLoader(SearchFragmentArgs::class.java.classLoader)
      val __imageUri : kotlin.String?
      if (bundle.containsKey("imageUri")) {
        __imageUri = bundle.getString("imageUri")
        // A key that is present but holds null is rejected just like a missing key, because
        // imageUri is non-null.
        if (__imageUri == null) {
          throw IllegalArgumentException("Argument \"imageUri\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"imageUri\" is missing and does not have an android:defaultValue")
      }
      val __fromFarSource : kotlin.Boolean
      if (bundle.containsKey("fromFarSource")) {
        __fromFarSource = bundle.getBoolean("fromFarSource")
      } else {
        // An absent fromFarSource falls back to false, the same default MainToSearchDirections
        // uses.
        __fromFarSource = false
      }
      return SearchFragmentArgs(__imageUri, __fromFarSource)
    }
  }
}
