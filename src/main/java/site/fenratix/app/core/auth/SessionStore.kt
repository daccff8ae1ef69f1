package site.fenratix.app.core.auth

/** Persists the current mobile session. */
internal interface SessionStore {
    fun load(): MobileSession?
    fun save(session: MobileSession)
    fun clear()
}
