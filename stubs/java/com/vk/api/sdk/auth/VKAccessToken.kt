// Stand-in for the VK SDK's VKAccessToken: the OAuth result (access_token, user_id, email).
package com.vk.api.sdk.auth

class VKAccessToken(params: Map<String, String?>) {
    val userId: Int = requireNotNull(params["user_id"]?.toIntOrNull()) { "no user_id" }
    val accessToken: String = requireNotNull(params["access_token"]) { "no access_token" }
    val email: String? = params["email"]
}
