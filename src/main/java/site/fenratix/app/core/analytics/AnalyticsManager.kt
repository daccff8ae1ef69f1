/*
 * Records app usage events, keeps them in a JSON queue in shared preferences, and posts them in
 * batches to an HTTP endpoint from a background IO coroutine. The public calls build events
 * through enqueue, which appends each event to the stored queue under a lock and then schedules a
 * flush. start must run first: until it sets appContext, enqueue returns early and events are
 * dropped. Only one flush loop runs at a time, guarded by the flushing flag, and after each
 * delivered batch it rewrites the stored queue without the delivered events.
 */
package site.fenratix.app.core.analytics

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import site.fenratix.app.core.auth.DeviceIdentity

object AnalyticsManager {
    private const val PREFS = "fenratix_analytics_prefs"
    private const val KEY_FIRST_OPEN_SENT = "satub_analytics_first_open_sent"
    private const val KEY_QUEUE = "satub_analytics_queue"
    /**
     * Bounds only pendingMeta, not the persisted event queue.
     */
    private const val MAX_PENDING = 32

    private val gson = Gson()
    private val jsonType = "application/json; charset=utf-8".toMediaType()
    private val client = OkHttpClient()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set by scheduleFlush when a loop starts and cleared in flushLoop's finally block.
     */
    private val flushing = AtomicBoolean(false)
    /**
     * Holds platform and format per jobId from rememberDownload until downloadCreate consumes it;
     * always accessed under synchronized(this).
     */
    private val pendingMeta = HashMap<String, PendingMeta>()

    private var appContext: Context? = null
    /**
     * Filled by start; enqueue falls back to a fresh installationHash lookup or the "1.0.0"
     * version if these are still null.
     */
    private var cachedInstallHash: String? = null
    private var cachedVersionName: String? = null
    private var cachedVersionCode: Long = 0L

    fun start(context: Context) {
        val ctx = context.applicationContext
        appContext = ctx
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        cachedInstallHash = DeviceIdentity.installationHash(ctx)
        val pkgInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        cachedVersionName = pkgInfo.versionName ?: "1.0.0"
        // longVersionCode exists from API 28; older devices widen the deprecated int code.
        cachedVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pkgInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            pkgInfo.versionCode.toLong()
        }

        // The flag is stored after the event is queued, so later calls to start read true.
        if (shouldSendFirstOpen(prefs.getBoolean(KEY_FIRST_OPEN_SENT, false))) {
            enqueue(AnalyticsType.INSTALL_FIRST_OPEN, seed = "first-open")
            prefs.edit().putBoolean(KEY_FIRST_OPEN_SENT, true).apply()
        }

        // The timestamp gives every launch event its own seed.
        enqueue(AnalyticsType.APP_LAUNCH, seed = "launch:${System.currentTimeMillis()}")
        scheduleFlush()
    }

    /**
     * The seed already carries a timestamp, and buildSeed appends another for ANALYZE, so
     * "analyze:1000" can become "analyze:1000:1001".
     */
    fun analyze(ok: Boolean, platform: String?) {
        enqueue(
            AnalyticsType.ANALYZE,
            seed = "analyze:${System.currentTimeMillis()}",
            platform = normalizePlatform(platform),
            outcome = if (ok) AnalyticsOutcome.OK else AnalyticsOutcome.ERROR,
        )
    }

    fun rememberDownload(jobId: String, platform: String?, formatId: String?) {
        synchronized(this) {
            // A repeated jobId replaces its entry and refreshes its at time.
            pendingMeta[jobId] = PendingMeta(
                platform = normalizePlatform(platform),
                formatId = formatId,
                at = System.currentTimeMillis(),
            )
            // Keep the map bounded by evicting the oldest entry.
            if (pendingMeta.size > MAX_PENDING) {
                // When a 33rd entry arrives, the entry with the smallest at is removed, bringing
                // the size back to 32.
                pendingMeta.entries.minByOrNull { it.value.at }?.let { pendingMeta.remove(it.key) }
            }
        }
    }

    fun downloadCreate(jobId: String, audio: Boolean) {
        // remove means the metadata is attached to one create event only; without a prior
        // rememberDownload, platform and formatId stay null.
        val meta = synchronized(this) { pendingMeta.remove(jobId) }
        enqueue(
            AnalyticsType.DOWNLOAD_CREATE,
            seed = downloadEventSeed(jobId, AnalyticsType.DOWNLOAD_CREATE),
            platform = meta?.platform,
            meta = AnalyticsMeta(audio = audio, jobId = jobId, formatId = meta?.formatId),
        )
    }

    fun downloadComplete(jobId: String, audio: Boolean, bytes: Long? = null) {
        // Zero or negative byte counts are sent as null.
        val fileSize = bytes?.takeIf { it > 0 }
        enqueue(
            AnalyticsType.DOWNLOAD_COMPLETE,
            seed = downloadEventSeed(jobId, AnalyticsType.DOWNLOAD_COMPLETE),
            meta = AnalyticsMeta(audio = audio, jobId = jobId, bytes = fileSize),
        )
    }

    fun downloadError(jobId: String, errorCode: String?) {
        enqueue(
            AnalyticsType.DOWNLOAD_ERROR,
            seed = downloadEventSeed(jobId, AnalyticsType.DOWNLOAD_ERROR),
            errorCode = sanitizeAnalyticsText(errorCode, 40),
            meta = AnalyticsMeta(jobId = jobId),
        )
    }

    fun downloadCancel(jobId: String) {
        enqueue(
            AnalyticsType.DOWNLOAD_CANCEL,
            seed = downloadEventSeed(jobId, AnalyticsType.DOWNLOAD_CANCEL),
            meta = AnalyticsMeta(jobId = jobId),
        )
    }

    private fun buildSeed(type: AnalyticsType, seed: String): String =
        if (type.seedNeedsTimestamp) "$seed:${System.currentTimeMillis()}" else seed

    private fun enqueue(
        type: AnalyticsType,
        seed: String,
        platform: String? = null,
        outcome: AnalyticsOutcome? = null,
        errorCode: String? = null,
        meta: AnalyticsMeta? = null,
    ) {
        // Without a context from start, the event is discarded and nothing is stored.
        val ctx = appContext ?: return
        val installHash = cachedInstallHash ?: DeviceIdentity.installationHash(ctx)
        val event = buildAnalyticsEvent(
            installationId = installHash,
            type = type,
            seed = buildSeed(type, seed),
            timestampMs = System.currentTimeMillis(),
            appVersion = cachedVersionName ?: "1.0.0",
            appVersionCode = cachedVersionCode,
            androidSdk = Build.VERSION.SDK_INT,
            manufacturer = if (type.includeDevice) Build.MANUFACTURER else null,
            model = if (type.includeDevice) Build.MODEL else null,
            platform = platform,
            outcome = outcome,
            errorCode = errorCode,
            meta = meta,
        )
        // The event is stored before the flush is scheduled, because flushLoop reads events only
        // from storage.
        persistEnqueue(event)
        scheduleFlush()
    }

    /**
     * A missing key or unparsable JSON gives an empty list, and entries that toAnalyticsEvent maps
     * to null are skipped.
     */
    private fun loadQueue(): List<AnalyticsEvent> {
        val ctx = appContext ?: return emptyList()
        val raw = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_QUEUE, null)
            ?: return emptyList()
        return runCatching {
            val type = object : TypeToken<List<QueueEntry>>() {}.type
            val entries: List<QueueEntry> = gson.fromJson(raw, type) ?: emptyList()
            entries.mapNotNull { it.toAnalyticsEvent() }
        }.getOrElse { emptyList() }
    }

    private fun persistQueue(events: List<AnalyticsEvent>) {
        val ctx = appContext ?: return
        // Serialization failures are swallowed, and apply writes to disk asynchronously.
        runCatching {
            val entries = events.map { it.toQueueEntry() }
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_QUEUE, gson.toJson(entries))
                .apply()
        }
    }

    private fun persistEnqueue(event: AnalyticsEvent) {
        appContext ?: return
        // This read-modify-write shares the lock with flushLoop's rewrite, so a new event and a
        // removal of delivered events cannot overwrite each other.
        synchronized(this) {
            val now = System.currentTimeMillis()
            val queue = purgeExpiredAnalytics(loadQueue(), now)
            val (events, changed) = enqueueAnalytics(queue, event)
            if (changed) {
                persistQueue(events)
            }
        }
    }

    private fun scheduleFlush() {
        // If a loop is already running, the new event waits in storage; that loop batches only the
        // queue it loaded at its start, so the event goes out on a later scheduleFlush.
        if (!flushing.compareAndSet(false, true)) return
        scope.launch { flushLoop() }
    }

    private suspend fun flushLoop() {
        try {
            appContext ?: return
            var queue = loadQueue()
            val now = System.currentTimeMillis()
            queue = purgeExpiredAnalytics(queue, now)
            // Batches are cut from this snapshot, not from later additions.
            val batches = analyticsBatches(queue)
            batches.forEach { batch ->
                // Stop at the first empty batch or failed delivery.
                if (batch.isEmpty()) return
                // On failure the loop stops, and the batch plus any later ones remain stored for
                // the next flush.
                val delivered = send(batch) ?: return
                synchronized(this) {
                    // The queue is reloaded from storage rather than taken from the snapshot, so
                    // events enqueued meanwhile survive; only the delivered ids are removed.
                    queue = purgeExpiredAnalytics(removeDeliveredAnalytics(loadQueue(), delivered), System.currentTimeMillis())
                    persistQueue(queue)
                }
            }
        } finally {
            // Resets the flag on normal end, early return or exception, so later calls can start a
            // new loop.
            flushing.set(false)
        }
    }

    /**
     * Returns the ids of every event in the batch, or null on any network, status or parsing
     * failure.
     */
    private fun send(batch: List<AnalyticsEvent>): Set<String>? {
        appContext ?: return null
        val entries = batch.map { it.toQueueEntry() }
        return runCatching {
            val payload = gson.toJson(mapOf("events" to entries))
            val request = Request.Builder()
                .url(System.getProperty("fenratix.analytics", "https://app-host.example/api/").trimEnd('/') + "/analytics/events")
                .post(payload.toRequestBody(jsonType))
                .build()
            client.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) return@runCatching null
                val text = resp.body?.string() ?: return@runCatching null
                val root = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
                    ?: return@runCatching null
                val data = root.getAsJsonObject("data") ?: return@runCatching null
                // A missing or non-numeric count is treated as 0.
                val accepted = runCatching { data.get("accepted")?.asInt ?: 0 }.getOrDefault(0)
                val duplicates = runCatching { data.get("duplicates")?.asInt ?: 0 }.getOrDefault(0)
                // The whole batch counts as delivered once the server accepted or already knew any of it.
                if (accepted + duplicates <= 0) return@runCatching null
                batch.map { it.eventId }.toCollection(mutableSetOf())
            }
        }.getOrNull()
    }
}

/**
 * Install and launch events are sent without manufacturer and model.
 */
private val AnalyticsType.includeDevice: Boolean
    get() = this != AnalyticsType.INSTALL_FIRST_OPEN && this != AnalyticsType.APP_LAUNCH

/**
 * Only ANALYZE seeds get a second timestamp appended.
 */
private val AnalyticsType.seedNeedsTimestamp: Boolean
    get() = this == AnalyticsType.ANALYZE
