// Stand-in for the VK SDK's entry point (com.vk.api.sdk.VK): there is no VK app or OAuth page
// here. login() starts the VK auth intent for whatever answers it (a test, say); onActivityResult()
// logs in only with the access_token and user_id that the result intent carries, else it fails.
package com.vk.api.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope

object VK {
    /** Action of the VK auth screen's intent. */
    const val ACTION_AUTH = "com.vkontakte.android.action.SDK_AUTH"
    /** Request code the auth screen's result comes back under. */
    const val AUTH_CODE = 282

    /** Nothing to set up: no API manager runs here (the app calls VK's API through its own server). */
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun login(activity: Activity, scopes: Collection<VKScope>) {
        val intent = Intent(ACTION_AUTH).putExtra("scope", scopes.joinToString(",") { it.name.lowercase() })
        activity.startActivityForResult(intent, AUTH_CODE)
    }

    /** True when the result was the auth screen's: the callback has been told its outcome. */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: VKAuthCallback): Boolean {
        if (requestCode != AUTH_CODE) return false
        val extras = data?.extras
        val token = if (resultCode != Activity.RESULT_OK || extras == null) null else try {
            VKAccessToken(extras.keySet().associateWith { extras.getString(it) })
        } catch (e: IllegalArgumentException) {
            null
        }
        // The token is only handed to the callback and kept nowhere, whereas the library also
        // saves it for later API calls and login checks.
        if (token == null) callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED) else callback.onLogin(token)
        return true
    }
}
