package app.userprefs

import io.realm.DynamicRealm

class RealmMigration: io.realm.RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

        val schema = realm.schema
        // Only a migration from version 0 touches "GaleryRM"; !! throws if schema.get returns null.
        if(oldVersion==0L){
            schema.get("GaleryRM")!!.apply {
                addField("isChecked",Boolean::class.java)
            }
        }
    }
}
