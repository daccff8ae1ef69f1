/*
 * Pure helpers that build analytics events and manage a queue of them held by the caller. Each
 * event ID is a SHA-256 hex of installation ID, wire type and seed, so the same inputs always give
 * the same ID. The queue functions return new lists instead of mutating: enqueue drops duplicate
 * IDs and caps the size, purge drops events by age, batching splits events for sending, and
 * removal filters out delivered IDs.
 */
package site.fenratix.app.core.analytics

import java.security.MessageDigest

/**
 * The job ID is part of the seed, so each job and type pair maps to one event ID and a repeated
 * report is deduplicated.
 */
fun downloadEventSeed(jobId: String, type: AnalyticsType): String = when (type) {
    AnalyticsType.DOWNLOAD_CREATE -> "download:create:$jobId"
    AnalyticsType.DOWNLOAD_COMPLETE -> "download:complete:$jobId"
    AnalyticsType.DOWNLOAD_ERROR -> "download:error:$jobId"
    AnalyticsType.DOWNLOAD_CANCEL -> "download:cancel:$jobId"
    else -> "download:${type.wire}:$jobId"
}

fun buildEventId(
    installationId: String,
    type: AnalyticsType,
    seed: String,
): String {
    val raw = "$installationId|${type.wire}|$seed"
    return sha256Hex(raw).take(64)
}

fun buildAnalyticsEvent(
    installationId: String,
    type: AnalyticsType,
    seed: String,
    timestampMs: Long,
    appVersion: String,
    appVersionCode: Long,
    androidSdk: Int? = null,
    manufacturer: String? = null,
    model: String? = null,
    platform: String? = null,
    outcome: AnalyticsOutcome? = null,
    errorCode: String? = null,
    errorMessage: String? = null,
    meta: AnalyticsMeta? = null,
): AnalyticsEvent =
    AnalyticsEvent(
        eventId = buildEventId(installationId, type, seed),
        eventType = type,
        installationId = installationId,
        timestampMs = timestampMs,
        appVersion = appVersion,
        appVersionCode = appVersionCode,
        androidSdk = androidSdk,
        manufacturer = manufacturer,
        model = model,
        platform = platform,
        outcome = outcome,
        errorCode = errorCode,
        errorMessage = errorMessage,
        meta = meta,
    )

fun sha256Hex(value: String): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
    // Each byte becomes two lowercase hex digits, so the 32-byte digest yields 64 characters.
    return digest.joinToString("") { b -> "%02x".format(b) }
}

fun sanitizeAnalyticsText(value: String?, max: Int = 200): String? {
    if (value.isNullOrBlank()) return null
    // Each run of control characters becomes one space, so "a\n\tb" becomes "a b"; the text is
    // trimmed, cut to max, and blank results become null.
    val printable = value.replace(Regex("[\\u0000-\\u001F\\u007F]+"), " ").trim()
    return printable.take(max).ifBlank { null }
}

fun enqueueAnalytics(
    current: List<AnalyticsEvent>,
    event: AnalyticsEvent,
): Pair<List<AnalyticsEvent>, Boolean> {
    // A duplicate ID returns the list unchanged with false.
    if (current.any { it.eventId == event.eventId }) {
        return current to false
    }
    // takeLast keeps the newest entries, so adding to a full queue of 100 drops the oldest.
    return (current + event).takeLast(ANALYTICS_QUEUE_MAX) to true
}

fun shouldSendFirstOpen(alreadySent: Boolean): Boolean = !alreadySent

/**
 * The comparison is strict, so an event exactly ttlMs old is dropped, while future timestamps are
 * kept.
 */
fun purgeExpiredAnalytics(
    current: List<AnalyticsEvent>,
    nowMs: Long,
    ttlMs: Long = ANALYTICS_QUEUE_TTL_MS,
): List<AnalyticsEvent> = current.filter { nowMs - it.timestampMs < ttlMs }

/**
 * For example, 25 events give batches of 10, 10 and 5, and an empty list gives no batches.
 */
fun analyticsBatches(events: List<AnalyticsEvent>, size: Int = ANALYTICS_BATCH_SIZE): List<List<AnalyticsEvent>> =
    events.chunked(size)

fun removeDeliveredAnalytics(
    current: List<AnalyticsEvent>,
    deliveredEventIds: Set<String>,
): List<AnalyticsEvent> = current.filterNot { it.eventId in deliveredEventIds }

fun normalizePlatform(value: String?): String? {
    if (value == null) return null
    // "  Android " becomes "android", and all-whitespace input becomes null.
    return value.trim().lowercase().ifEmpty { null }
}

const val ANALYTICS_BATCH_SIZE = 10
const val ANALYTICS_QUEUE_MAX = 100
/**
 * Seven days in milliseconds: 604,800,000.
 */
const val ANALYTICS_QUEUE_TTL_MS: Long = 7L * 24L * 60L * 60L * 1000L
