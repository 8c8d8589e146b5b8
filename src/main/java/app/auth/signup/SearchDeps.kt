/*
 * Carries the Activity and MapCallback used by the vector search response and error listeners.
 */
package app.auth.signup

import android.app.Activity
import billing.callback.MapCallback

class SearchDeps(
    val activity: Activity,
    val listener: MapCallback
)
