/*
 * Holds one Activity, passed as context to JsonBodyRequest2 and UserProfileErrorListener.
 */
package app.auth.signup

import android.app.Activity

class ActivityHolder(
    val activity: Activity

)
