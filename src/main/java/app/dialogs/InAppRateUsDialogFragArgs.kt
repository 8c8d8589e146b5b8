/*
 * Reads the required rating argument from a Bundle. There is no default, so a bundle without the
 * rating key throws IllegalArgumentException instead of building the args.
 */
package app.dialogs

import android.os.Bundle

data class InAppRateUsDialogFragArgs(
    val rating: Float
) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InAppRateUsDialogFragArgs {
            bundle.classLoader = InAppRateUsDialogFragArgs::class.java.classLoader
            val __rating : Float
            if (bundle.containsKey("rating")) {
                __rating = bundle.getFloat("rating")
            } else {
                throw IllegalArgumentException("Required argument \"rating\" is missing and does not have an android:defaultValue")
            }
            return InAppRateUsDialogFragArgs(__rating)
        }
    }
}
