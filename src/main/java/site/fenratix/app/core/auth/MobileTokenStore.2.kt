package site.fenratix.app.core.auth

import site.fenratix.app.data.dto.MobileAuthData

internal fun MobileAuthData.toSession(nowMillis: Long = System.currentTimeMillis()): MobileSession? {
    val access = accessToken ?: return null
    val refresh = refreshToken ?: return null
    val ttl = expiresIn ?: 0L
    return MobileSession(
        accessToken = access,
        refreshToken = refresh,
        expiresAtMillis = ttl * 1000 + nowMillis,
        sessionId = sessionId,
        plan = plan ?: "free",
    )
}
