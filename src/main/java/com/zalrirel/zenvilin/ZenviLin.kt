/*
 * Application subclass that exposes itself through a companion singleton. When the process starts,
 * it sets up the default Realm, then remote config, then the VK SDK, then mobile ads.
 */
package com.zalrirel.zenvilin

import android.app.Application
import app.userprefs.RealmMigration
import app.userprefs.RemoteConfigHandler
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.vk.api.sdk.VK
import io.realm.Realm
import io.realm.RealmConfiguration

class ZenviLin : Application() {
    /**
     * The instance is assigned in the initializer, so it is set at construction before onCreate
     * runs; reading it earlier throws, because it is lateinit.
     */
    init {
        instance = this
    }

    companion object {
        lateinit var instance: ZenviLin
            private set
    }

    override fun onCreate() {
        super.onCreate()

        Realm.init(this)

        val builder = RealmConfiguration.Builder()
        // Uses schema version 1 with RealmMigration, which Realm runs when a file on disk has an
        // older schema version.
        builder.schemaVersion(1L)
        builder.migration(RealmMigration()) // Migration to run
        val configuration = builder.build()

        Realm.setDefaultConfiguration(configuration)

        val remoteConfigHandler = RemoteConfigHandler()
        remoteConfigHandler.initialize()

        VK.initialize(this)

        // Mobile Ads initialization
        MobileAds.initialize(this, AdInitListener)
    }


    object AdInitListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {}
    }



}
