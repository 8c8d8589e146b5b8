/*
 * Bundles the Activity, the ParseCallback and the remote config objects that SearchCountRequest
 * reads.
 */
package app.auth.signup

import android.app.Activity
import app.userprefs.RemoteConfigHandler
import billing.callback.ParseCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RequestContext(
    val activity: Activity,
    val listener: ParseCallback
) {
    /**
     * Must be assigned before fetchSearchCount runs for an unsubscribed user; otherwise reading it
     * throws.
     */
    lateinit var mFireBaseRemoteConfig: FirebaseRemoteConfig
    var configClient: RemoteConfigHandler? = null
}
