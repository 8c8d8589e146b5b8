// Stand-in for the VK SDK's VKAuthCallback: the outcome of VK.onActivityResult.
package com.vk.api.sdk.auth

interface VKAuthCallback {
    fun onLogin(token: VKAccessToken)
    fun onLoginFailed(errorCode: Int)

    companion object {
        const val AUTH_CANCELED = 1
    }
}
