/*
 * Network operations to create a session from a device hash, refresh it, or revoke it; each may
 * throw IOException.
 */
package site.fenratix.app.core.auth

import java.io.IOException

interface MobileAuthTransport {
    @Throws(IOException::class)
    fun requestSession(deviceIdHash: String): MobileSession
    @Throws(IOException::class)
    fun refreshSession(refreshToken: String): MobileSession
    @Throws(IOException::class)
    fun revokeSession(refreshToken: String)
}
