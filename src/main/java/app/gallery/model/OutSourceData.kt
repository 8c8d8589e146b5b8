/*
 * Pairs a photo string with a photo link.
 */
package app.gallery.model

data class OutSourceData(
    val photoString: String,
    val photoLink: String
)
