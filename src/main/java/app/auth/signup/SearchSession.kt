/*
 * Holds the activity, callback and mutable profile list that the network listeners share.
 */
package app.auth.signup

import android.app.Activity
import app.gallery.model.VKUser
import billing.callback.ProfilesCallback

class SearchSession (
    val activity: Activity,
    val listener: ProfilesCallback
) {
    var results = arrayListOf<VKUser>()
}
