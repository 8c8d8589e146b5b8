package app.gallery.model

/**
 * The last four fields are var and can be filled in after construction.
 */
data class VKUser(
    val first_name: String,
    val last_name: String,
    val photo_max: String,
    val userId: String,
    var bdate: String? = null,
    var city: String? = null,
    var country: String? = null,
    var matchRate: String? = null
)
