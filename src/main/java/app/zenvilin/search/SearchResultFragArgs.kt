/*
 * Rebuilds the search result fragment's arguments from a navigation Bundle, the counterpart of the
 * SearchFragmentDirections action. fromBundle rejects a missing search_vector, cropped_img or
 * imageString key, and defaults searchCount to 0 and croppedImageIsBase64l to true. The
 * hand-written equals, hashCode and toString all treat the float array by content.
 */
package app.zenvilin.search

import android.os.Bundle

public data class SearchResultFragArgs(
  public val searchVector: FloatArray,
  public val croppedImg: kotlin.String,
  public val searchCount: kotlin.Int,
  public val croppedImageIsBase64l: kotlin.Boolean,
  public val imageString: kotlin.String?
) {
  /**
   * A data class would compare the array by reference; contentEquals instead makes two args whose
   * vectors hold equal elements compare equal.
   */
  override fun equals(other: Any?): kotlin.Boolean {
    if (this === other) return true
    if (other !is SearchResultFragArgs) return false
    if (!searchVector.contentEquals(other.searchVector)) return false
    if (croppedImg != other.croppedImg) return false
    if (searchCount != other.searchCount) return false
    if (croppedImageIsBase64l != other.croppedImageIsBase64l) return false
    if (imageString != other.imageString) return false
    return true
  }

  override fun hashCode(): kotlin.Int {
    // Follows equals field by field so that equal instances hash alike; for example, a null
    // imageString adds 0 in the last step.
    var result = searchVector.contentHashCode()
    result = 31 * result + croppedImg.hashCode()
    result = 31 * result + searchCount
    result = 31 * result + (if (croppedImageIsBase64l) 1 else 0)
    result = 31 * result + (imageString?.hashCode() ?: 0)
    return result
  }

  /**
   * contentToString prints the vector's elements, such as [0.1, 0.2], rather than an array
   * identity.
   */
  override fun toString(): kotlin.String = "SearchResultFragArgs(searchVector=${searchVector.contentToString()}, croppedImg=${croppedImg}, searchCount=${searchCount}, croppedImageIsBase64l=${croppedImageIsBase64l}, imageString=${imageString})"

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): SearchResultFragArgs {
      bundle.setClassLoader(SearchResultFragArgs::class.java.classLoader)
      val __searchVector : FloatArray?
      if (bundle.containsKey("search_vector")) {
        __searchVector = bundle.getFloatArray("search_vector")
        // A key that is present but holds null fails the same way as a missing one, because
        // searchVector is non-null.
        if (__searchVector == null) {
          throw IllegalArgumentException("Argument \"search_vector\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"search_vector\" is missing and does not have an android:defaultValue")
      }
      val __croppedImg : kotlin.String?
      if (bundle.containsKey("cropped_img")) {
        __croppedImg = bundle.getString("cropped_img")
        if (__croppedImg == null) {
          throw IllegalArgumentException("Argument \"cropped_img\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"cropped_img\" is missing and does not have an android:defaultValue")
      }
      val __searchCount : kotlin.Int
      if (bundle.containsKey("searchCount")) {
        __searchCount = bundle.getInt("searchCount")
      } else {
        // An absent searchCount becomes 0.
        __searchCount = 0
      }
      val __croppedImageIsBase64l : kotlin.Boolean
      if (bundle.containsKey("croppedImageIsBase64l")) {
        __croppedImageIsBase64l = bundle.getBoolean("croppedImageIsBase64l")
      } else {
        // Unlike the other optional fields, an absent croppedImageIsBase64l defaults to true, not
        // false.
        __croppedImageIsBase64l = true
      }
      val __imageString : kotlin.String?
      if (bundle.containsKey("imageString")) {
        // imageString must be present as a key but may hold null, which is passed through
        // unchanged.
        __imageString = bundle.getString("imageString")
      } else {
        throw IllegalArgumentException("Required argument \"imageString\" is missing and does not have an android:defaultValue")
      }
      return SearchResultFragArgs(__searchVector, __croppedImg, __searchCount, __croppedImageIsBase64l,
          __imageString)
    }
  }
}
