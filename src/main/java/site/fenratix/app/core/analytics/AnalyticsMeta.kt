package site.fenratix.app.core.analytics

/**
 * Optional event-specific metadata.
 */
data class AnalyticsMeta(
    val audio: Boolean? = null,
    val bytes: Long? = null,
    val jobId: String? = null,
    val formatId: String? = null,
)
