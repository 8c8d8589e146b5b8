/*
 * Realm-stored record of an address string with hidden and locked flags.
 */
package app.address

import io.realm.RealmObject

open class Address(adress:String = "", _hidden:Boolean = false, locked: Boolean = false) : RealmObject() {
    var address = adress
    var hidden = _hidden
    var locked = locked

}
