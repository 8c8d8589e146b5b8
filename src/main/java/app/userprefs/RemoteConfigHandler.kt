/*
 * Gives access to the shared FirebaseRemoteConfig singleton. initialize only starts applying the
 * defaults and returns before they are set, because setDefaultsAsync finishes in the background.
 */
package app.userprefs

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zalrirel.zenvilin.R

/**
 * Gives the Remote Config instance; initialize() sets the app's defaults from res/xml.
 */
class RemoteConfigHandler {
    fun initialize() {
        GetConfigInstance().setDefaultsAsync(R.xml.remote_config_defaults)
    }

    fun GetConfigInstance(): FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
}
