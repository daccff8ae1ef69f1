/*
 * Holds the current session in a volatile cache backed by a SessionStore, and decides whether to
 * reuse, refresh, bootstrap from the device hash, or wipe it. ensureAccessToken and
 * recoverFromUnauthorized share one lock, so concurrent callers do not refresh twice.
 * currentAccessToken reads the cache without locking. A failed refresh always wipes the session
 * before requesting a new one.
 */
package site.fenratix.app.core.auth

class MobileAuthManager(
    private val store: SessionStore,
    private val transport: MobileAuthTransport,
    private val deviceHashProvider: () -> String,
) {

    /**
     * Null until first loaded from the store under the lock; until then currentAccessToken returns
     * null.
     */
    @Volatile private var cached: MobileSession? = null
    private val lock = Any()

    fun currentAccessToken(): String? {
        val session = cached ?: return null
        return if (session.isExpired()) null else session.accessToken
    }

    fun currentSession(): MobileSession? = cached

    fun ensureAccessToken(): String? = synchronized(lock) {
        val now = System.currentTimeMillis()
        val session = cached ?: store.load().also { cached = it }
        val usable = session != null && !session.isExpired(now)
        if (usable) return session!!.accessToken
        val refreshed = session != null && tryRefresh(session)
        if (!refreshed) {
            wipeLocked()
            tryBootstrap()
        }
        cached?.accessToken
    }

    fun recoverFromUnauthorized(usedToken: String?): String? = synchronized(lock) {
        val session = cached ?: store.load().also { cached = it }
        // If the cached token differs from the one that drew the 401 and is still valid, another
        // caller has already renewed it, so it is returned without a network call.
        val needsFresh = session == null || session.accessToken == usedToken || session.isExpired()
        if (!needsFresh) return session!!.accessToken
        if (session == null) {
            tryBootstrap()
        } else if (!tryRefresh(session)) {
            wipeLocked()
            tryBootstrap()
        }
        cached?.accessToken
    }

    fun revoke() {
        // The network revoke runs outside the lock so token users are not blocked; its failures
        // are ignored and local state is wiped regardless.
        val refreshToken = synchronized(lock) {
            (cached ?: store.load().also { cached = it })?.refreshToken
        }
        if (refreshToken != null) {
            try {
                transport.revokeSession(refreshToken)
            } catch (_: Exception) {
            }
        }
        synchronized(lock) { wipeLocked() }
    }

    private fun tryRefresh(session: MobileSession): Boolean = try {
        val next = transport.refreshSession(session.refreshToken)
        cached = next
        store.save(next)
        true
    } catch (_: Exception) {
        false
    }

    private fun tryBootstrap() {
        try {
            val next = transport.requestSession(deviceHashProvider())
            cached = next
            store.save(next)
        } catch (_: Exception) {
            cached = null
        }
    }

    private fun wipeLocked() {
        cached = null
        store.clear()
    }
}
