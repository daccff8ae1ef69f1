/*
 * Returns a bearer Authorization header from the manager's unexpired cached token, or no headers;
 * it never starts a refresh.
 */
package site.fenratix.app.core.auth

import site.fenratix.app.core.network.ApiAuthenticator

class MobileAuthenticator(private val manager: MobileAuthManager) : ApiAuthenticator {

    override fun headers(): Map<String, String> {
        val token = manager.currentAccessToken() ?: return emptyMap()
        return mapOf("Authorization" to "Bearer $token")
    }
}
