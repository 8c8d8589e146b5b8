// Stand-in for the VK SDK's VKScope: the access rights a login asks for (those the app asks for).
package com.vk.api.sdk.auth

enum class VKScope {
    /**
     * Only three of the SDK's many scopes are defined in this stub.
     */
    WALL, PHOTOS, EMAIL
}
