/*
 * Singleton completion listener for an instance-id lookup. On failure it logs a warning with the
 * exception, otherwise it logs the token at debug level.
 */
package app.firebase

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult

object FcmTokenLogger : OnCompleteListener<InstanceIdResult> {

    override fun onComplete(task: Task<InstanceIdResult>) {
        if (!task.isSuccessful) {
            Log.w("ZenviLinFirebase", "getInstanceId failed", task.exception)
        } else {
            val token = task.result?.token

            Log.d("ZenviLinFirebase", "Token : " + token)

        }
    }
}
