/*
 * Holds one stored search: its id, URL, date, numeric vector and cropped image URL.
 */
package app.gallery.model

data class PrevSearchDataModel(

    val id: Int,
    val url : String,
    val date : String,
    val vector: DoubleArray,
    val cropped_image_url : String

)
