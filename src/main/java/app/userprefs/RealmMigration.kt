package app.userprefs

import h.a.d_2
import h.a.v

class RealmMigration: v {
    override fun a(realm: d_2, oldVersion: Long, newVersion: Long) {

        val schema = realm.l
        // Only a migration from version 0 touches "GaleryRM"; !! throws if schema.b returns null.
        if(oldVersion==0L){
            schema.b("GaleryRM")!!.apply {
                a("isChecked",Boolean::class.java)
            }
        }
    }
}
