/*
 * Holds the activity and auth callback that sign-up error listeners use.
 */
package app.auth.signup

import android.app.Activity
import billing.callback.AuthCallback

class SignUpContext(val activity: Activity, val listener: AuthCallback)
