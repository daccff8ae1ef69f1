package site.fenratix.app.core.analytics

/**
 * A platform/formatId pair together with the time [at] it was recorded.
 */
internal data class PendingMeta(
    val platform: String?,
    val formatId: String?,
    val at: Long,
)
