/*
 * Checks application start-up under Robolectric. It verifies that the app object is registered as
 * ZenviLin.instance with its remote-config defaults, and that opening the default Realm store
 * brings it to version 1. The store file is read back as java.util.Properties, so the assertions
 * see the version and class lines in the file.
 */
package com.zalrirel.zenvilin

import app.userprefs.RemoteConfigHandler
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class ZenviLinTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the file the default Realm instance opens; the test writes and deletes it directly.
     */
    private val store = File(app.filesDir, "default.realm")

    /**
     * Re-reads the file on every call, so each assertion sees what Realm wrote when it opened the
     * store.
     */
    private fun stored() = Properties().apply { store.inputStream().use { load(it) } }

    @Test
    fun startSetsUpRemoteConfigDefaults() {
        assertSame(app, ZenviLin.instance)
        val config = RemoteConfigHandler().GetConfigInstance()
        assertEquals("{\"1\":0,\"2\":1}", config.getString("search_states_android"))
        assertEquals(3L, config.getLong("daily_search_limit_android"))
        assertFalse(config.getBoolean("orderFirstMode"))
    }

    /** A store left by the version-0 app is migrated when the app first opens it; a new one is not. */
    @Test
    fun realmOpensWithTheMigrationRun() {
        // The backslash escapes the colon in Properties syntax, so the value loads as
        // path:java.lang.String.
        store.writeText("version=0\nclass.GaleryRM=path\\:java.lang.String\n")
        Realm.getDefaultInstance()
        assertEquals("1", stored().getProperty("version"))
        assertEquals("path:java.lang.String,isChecked:boolean", stored().getProperty("class.GaleryRM"))

        // Deleted so the second open starts from no file and has to create a store at the current
        // version with no GaleryRM entry.
        store.delete()
        Realm.getDefaultInstance()
        assertEquals("1", stored().getProperty("version"))
        assertEquals(null, stored().getProperty("class.GaleryRM"))
    }
}
