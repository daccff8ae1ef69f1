package site.fenratix.app.core.auth

/** Persists the current mobile session. */
interface SessionStore {
    fun load(): MobileSession?
    fun save(session: MobileSession)
    fun clear()
}
