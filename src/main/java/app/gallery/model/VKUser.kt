package app.gallery.model

/**
 * The last five fields are var and can be filled in after construction.
 */
data class VKUser(
    val firstName: String,
    val lastName: String,
    val photoMax: String,
    val userId: String,
    var bdate: String? = null,
    var city: String? = null,
    var country: String? = null,
    var matchRate: String? = null,
    var screenName: String? = null
)
