/*
 * Carries the image URI and fromFarSource flag for the navigation action from the main fragment to
 * the search fragment, and packs them into a Bundle when navigation asks for one. Equality and
 * hashing use both fields, so instances with equal values compare equal.
 */
package app.zenvilin.search

import android.os.Bundle
import com.zalrirel.zenvilin.R
import androidx.navigation.NavDirections

/**
 * Both arguments are written under the keys that SearchFragmentArgs.fromBundle reads;
 * fromFarSource defaults to false there as here.
 */
class MainToSearchDirections(
  public val imageUri: kotlin.String,
  public val fromFarSource: kotlin.Boolean = false
) : NavDirections {
  override fun getActionId(): kotlin.Int = R.id.action_main_fragment_to_searchFragment

  override fun getArguments(): Bundle {
    val result = Bundle()
    result.putString("imageUri", this.imageUri)
    result.putBoolean("fromFarSource", this.fromFarSource)
    return result
  }

  override fun equals(other: Any?): kotlin.Boolean {
    if (this === other) return true
    if (other !is MainToSearchDirections) return false
    return imageUri == other.imageUri && fromFarSource == other.fromFarSource
  }

  override fun hashCode(): kotlin.Int {
    var result = imageUri.hashCode()
    // The Boolean adds 1 or 0; for example, fromFarSource true adds 1 after the URI hash is
    // multiplied by 31.
    result = 31 * result + (if (fromFarSource) 1 else 0)
    return result
  }

  override fun toString(): kotlin.String = "ActionMainFragmentToSearchFragment(imageUri=${imageUri}, fromFarSource=${fromFarSource})"
}
