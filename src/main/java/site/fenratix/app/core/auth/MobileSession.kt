/*
 * Token pair with an absolute expiry. isExpired reports expiry 30 s early, so an expiry of 100000
 * counts as expired at time 70000.
 */
package site.fenratix.app.core.auth

data class MobileSession(
    val accessToken: String,
    val refreshToken: String,
    val expiresAtMillis: Long,
    val sessionId: String?,
    val plan: String,
)

private const val EXPIRY_SKEW_MS = 30_000L

fun MobileSession.isExpired(nowMillis: Long = System.currentTimeMillis()): Boolean =
    nowMillis >= expiresAtMillis - EXPIRY_SKEW_MS
