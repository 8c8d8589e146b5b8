/*
 * Builds the navigation action from the search fragment to the search result fragment and packs
 * the search vector, cropped image string, count, base64 flag and optional image string into a
 * Bundle. Callers go through the companion factory because the outer class's constructor is
 * private. SearchResultFragArgs.fromBundle reads the same keys back.
 */
package app.zenvilin.search

import android.os.Bundle
import com.zalrirel.zenvilin.R
import androidx.navigation.NavDirections

class SearchFragmentDirections private constructor() {
  public data class ActionSearchFragmentToSearchResultFrag(
    public val searchVector: FloatArray,
    public val croppedImg: kotlin.String,
    public val searchCount: kotlin.Int,
    public val croppedImageIsBase64l: kotlin.Boolean,
    public val imageString: kotlin.String?
  ) : NavDirections {
    override fun getActionId(): kotlin.Int = R.id.action_searchFragment_to_searchResultFrag

    override fun getArguments(): Bundle {
      val result = Bundle()
      // These keys must match SearchResultFragArgs.fromBundle: search_vector and cropped_img are
      // snake case, while the rest are camel case.
      result.putFloatArray("search_vector", this.searchVector)
      result.putString("cropped_img", this.croppedImg)
      result.putInt("searchCount", this.searchCount)
      result.putBoolean("croppedImageIsBase64l", this.croppedImageIsBase64l)
      result.putString("imageString", this.imageString)
      return result
    }

    override fun hashCode(): kotlin.Int {
      // contentHashCode hashes the array's elements rather than its identity, so equal vectors
      // held in separate arrays hash the same.
      var result = searchVector.contentHashCode()
      result = 31 * result + croppedImg.hashCode()
      result = 31 * result + searchCount
      result = 31 * result + (if (croppedImageIsBase64l) 1 else 0)
      // A null imageString contributes 0.
      result = 31 * result + (imageString?.hashCode() ?: 0)
      return result
    }

    override fun toString(): kotlin.String = "ActionSearchFragmentToSearchResultFrag(searchVector=${searchVector.contentToString()}, croppedImg=${croppedImg}, searchCount=${searchCount}, croppedImageIsBase64l=${croppedImageIsBase64l}, imageString=${imageString})"
  }

  public companion object {
    public fun actionSearchFragmentToSearchResultFrag(
      searchVector: FloatArray,
      croppedImg: kotlin.String,
      searchCount: kotlin.Int,
      croppedImageIsBase64l: kotlin.Boolean,
      imageString: kotlin.String?
    ): NavDirections = ActionSearchFragmentToSearchResultFrag(searchVector, croppedImg, searchCount,
        croppedImageIsBase64l, imageString)
  }
}
