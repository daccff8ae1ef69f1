@file:JvmName("MobileSessionKt")

package site.fenratix.app.core.auth

private const val EXPIRY_SKEW_MS = 30_000L

/**
 * Expiry is reported 30 s early: expiry at 100000 counts as expired from 70000.
 */
fun MobileSession.isExpired(nowMillis: Long = System.currentTimeMillis()): Boolean =
    nowMillis >= expiresAtMillis - EXPIRY_SKEW_MS
