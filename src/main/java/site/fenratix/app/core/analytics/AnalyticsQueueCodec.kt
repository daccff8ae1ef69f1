/*
 * Converts events to and from their queued, serializable form. Enum values go out as wire strings
 * and are looked up again on the way back.
 */
package site.fenratix.app.core.analytics

/**
 * Scans the entries in order. A null or unknown string gives null, while "analyze" gives ANALYZE.
 */
internal fun analyticsTypeFromWire(wire: String?): AnalyticsType? =
    AnalyticsType.entries.firstOrNull { it.wire == wire }

internal fun analyticsOutcomeFromWire(wire: String?): AnalyticsOutcome? =
    AnalyticsOutcome.entries.firstOrNull { it.wire == wire }

internal fun AnalyticsEvent.toQueueEntry(): QueueEntry = QueueEntry(
    eventId = eventId,
    eventTypeWire = eventType.wire,
    installationId = installationId,
    timestampMs = timestampMs,
    appVersion = appVersion,
    appVersionCode = appVersionCode,
    androidSdk = androidSdk,
    manufacturer = manufacturer,
    model = model,
    platform = platform,
    outcomeWire = outcome?.wire,
    errorCode = errorCode,
    errorMessage = errorMessage,
    meta = meta?.let {
        // Arguments are passed by position, so QueueMeta's parameters must stay in the order
        // audio, bytes, jobId, formatId.
        QueueMeta(it.audio, it.bytes, it.jobId, it.formatId)
    },
)

/** Inverse of [toQueueEntry]. Returns null for an unknown event type. */
internal fun QueueEntry.toAnalyticsEvent(): AnalyticsEvent? {
    // An unrecognized type string discards the whole entry.
    val type = analyticsTypeFromWire(eventTypeWire) ?: return null
    // An unknown outcome string only becomes a null outcome. The event itself is kept.
    return AnalyticsEvent(
        eventId = eventId,
        eventType = type,
        installationId = installationId,
        timestampMs = timestampMs,
        appVersion = appVersion,
        appVersionCode = appVersionCode,
        androidSdk = androidSdk,
        manufacturer = manufacturer,
        model = model,
        platform = platform,
        outcome = analyticsOutcomeFromWire(outcomeWire),
        errorCode = errorCode,
        errorMessage = errorMessage,
        meta = meta?.let {
            AnalyticsMeta(it.audio, it.bytes, it.jobId, it.formatId)
        },
    )
}
