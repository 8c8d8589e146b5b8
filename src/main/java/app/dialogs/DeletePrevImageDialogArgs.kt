/*
 * Reads the dialog's position argument from a Bundle and falls back to 0 when the key is absent;
 * the bundle's class loader is set before reading.
 */
package app.dialogs

import android.os.Bundle

data class DeletePrevImageDialogArgs(
    val position: Int = 0
) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DeletePrevImageDialogArgs {
            bundle.classLoader = DeletePrevImageDialogArgs::class.java.classLoader
            val __position : Int
            if (bundle.containsKey("position")) {
                __position = bundle.getInt("position")
            } else {
                __position = 0
            }
            return DeletePrevImageDialogArgs(__position)
        }
    }
}
