package site.fenratix.app.core.analytics

/**
 * One analytics record; eventId, from buildEventId, is the key used for deduplication and delivery
 * removal, and device and error fields default to null.
 */
data class AnalyticsEvent(
    val eventId: String,
    val eventType: AnalyticsType,
    val installationId: String,
    val timestampMs: Long,
    val appVersion: String,
    val appVersionCode: Long,
    val androidSdk: Int? = null,
    val manufacturer: String? = null,
    val model: String? = null,
    val platform: String? = null,
    val outcome: AnalyticsOutcome? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val meta: AnalyticsMeta? = null,
)
