package site.fenratix.app.core.auth

/**
 * expiresAtMillis is in epoch milliseconds, and sessionId may be absent.
 */
data class MobileSession(
    val accessToken: String,
    val refreshToken: String,
    val expiresAtMillis: Long,
    val sessionId: String?,
    val plan: String,
)
