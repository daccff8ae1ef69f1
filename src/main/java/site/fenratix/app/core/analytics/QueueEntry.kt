package site.fenratix.app.core.analytics

import com.google.gson.annotations.SerializedName

/**
 * Serialized shape of one queued event, kept separate from [AnalyticsEvent].
 */
data class QueueEntry(
    @SerializedName("eventId") val eventId: String,
    @SerializedName("eventType") val eventTypeWire: String,
    @SerializedName("installationId") val installationId: String,
    @SerializedName("timestamp") val timestampMs: Long,
    @SerializedName("appVersion") val appVersion: String,
    @SerializedName("appVersionCode") val appVersionCode: Long,
    @SerializedName("androidSdk") val androidSdk: Int? = null,
    @SerializedName("manufacturer") val manufacturer: String? = null,
    @SerializedName("model") val model: String? = null,
    @SerializedName("platform") val platform: String? = null,
    @SerializedName("outcome") val outcomeWire: String? = null,
    @SerializedName("errorCode") val errorCode: String? = null,
    @SerializedName("errorMessage") val errorMessage: String? = null,
    @SerializedName("meta") val meta: QueueMeta? = null,
)
