/*
 * A download is started through the companion's start, which puts the job id, title and audio flag
 * in the intent. onStartCommand moves the service to the foreground and launches follow on the IO
 * scope, keeping its Job in the shared running field. follow polls the repository until the status
 * is terminal, then either streams the file through save and copy or reports the end through end.
 * Every outcome publishes a last status to DownloadProgressState, calls its finish, and removes or
 * detaches the foreground notification before stopSelf. The companion's cancel and onDestroy both
 * cancel the coroutine, which leads to the CancellationException branch in follow.
 */
package site.fenratix.app.download

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import site.fenratix.app.MainActivity
import site.fenratix.app.R
import site.fenratix.app.core.analytics.AnalyticsManager
import site.fenratix.app.core.config.ApiConfig
import site.fenratix.app.core.network.FenratixApiClient
import site.fenratix.app.core.prefs.AppPrefs
import site.fenratix.app.data.repository.FenratixException
import site.fenratix.app.data.repository.FenratixRepositoryImpl
import site.fenratix.app.domain.model.DownloadStatus
import site.fenratix.app.domain.repository.FenratixRepository
import site.fenratix.app.ui.AppDeepLinks

/**
 * Foreground service that follows one backend job: polls its status into [DownloadProgressState]
 * and the notification, then streams the finished file from its downloadUrl into shared storage
 * through [DownloadFileManager] (phase "saving"). The terminal outcome (completed, failed with an
 * error key, cancelled) is reported to [DownloadProgressState] for the view model.
 */
class DownloadForegroundService : Service() {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; the IO dispatcher suits the
     * blocking network reads and file writes in save and copy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client = OkHttpClient()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val jobId = intent?.getStringExtra(EXTRA_JOB_ID)
        // Without a job id there is nothing to follow, so only this start request is stopped, by
        // its startId.
        if (jobId == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "FenraTix"
        val audioOnly = intent.getBooleanExtra(EXTRA_AUDIO_ONLY, false)
        // Android requires the foreground notification even when notifications are turned off.
        startForeground(DownloadNotification.NOTIFICATION_ID, progressNotification(0))
        // Cancelling the previous job first means only the download from the latest start request
        // is followed.
        running?.cancel()
        running = scope.launch { follow(jobId, title, audioOnly) }
        // The system does not recreate the service after killing it, so an interrupted download is
        // not resumed here.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope cancels follow, which then runs its CancellationException branch.
        scope.cancel()
        super.onDestroy()
    }

    private suspend fun follow(jobId: String, title: String, audioOnly: Boolean) {
        val repository: FenratixRepository = FenratixRepositoryImpl(FenratixApiClient.api())
        // Analytics calls are wrapped in runCatching so a reporting failure never interrupts the
        // download.
        runCatching { AnalyticsManager.downloadCreate(jobId, audioOnly) }
        // Holds the most recent polled status, so the failure and cancellation paths can report
        // the progress already shown instead of a bare status.
        var last: DownloadStatus? = null
        try {
            // The first poll happens before the loop, so a job that is already terminal goes
            // straight to the outcome.
            var status = repository.getDownloadStatus(jobId)
            while (!status.isTerminal) {
                last = status
                DownloadProgressState.update(status)
                notifyProgress(status.progress.toInt())
                // Waits POLL_INTERVAL_MS, 1000 ms, between polls; delay is also where a cancel
                // takes effect while polling.
                delay(POLL_INTERVAL_MS)
                status = repository.getDownloadStatus(jobId)
            }
            last = status
            // Completed starts saving, a failure is reported as the server sent it, and any other
            // terminal status is treated as a server-side cancellation and counted as one in
            // analytics.
            when {
                status.isCompleted -> save(status, title, audioOnly)
                status.isFailed -> end(status, null, title)
                else -> {
                    runCatching { AnalyticsManager.downloadCancel(jobId) }
                    end(status, null, title)
                }
            }
        } catch (e: CancellationException) {
            // The coroutine is already cancelled here, so the closing steps run in a context that
            // is not, letting any suspending call inside them complete.
            withContext(NonCancellable) {
                // Local work stopped; the view model cancels the server job (cancelDownload).
                runCatching { AnalyticsManager.downloadCancel(jobId) }
                DownloadProgressState.update(statusOf(last, jobId, "cancelled", null))
                DownloadProgressState.finish()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            // Rethrowing keeps the coroutine cancelled rather than letting it complete normally.
            throw e
        } catch (e: FenratixException) {
            // Errors thrown by save also land here: last is then the completed status, reported
            // again as "failed" with the exception's code, for example "error_network" for a
            // dropped connection.
            end(statusOf(last, jobId, "failed", e.code), e.code, title)
        } catch (e: Exception) {
            // Any other exception from polling or saving is reported with the generic
            // "error_server" key.
            end(statusOf(last, jobId, "failed", "error_server"), "error_server", title)
        }
    }

    /** Streams the finished file into [DownloadFileManager.save], then reports completion. */
    private suspend fun save(status: DownloadStatus, title: String, audioOnly: Boolean) {
        // copy is not a suspend function, so the job is captured here and handed down for its
        // cancellation checks between reads.
        val job = coroutineContext[Job]
        val path = status.downloadUrl ?: throw FenratixException("Aucun fichier.", "error_server")
        // resolve follows URL reference rules: a path such as "/files/x" keeps the base host,
        // while a full URL replaces the base; null means the path could not be resolved.
        val url = ApiConfig.API_BASE_URL.toHttpUrl().resolve(path)
            ?: throw FenratixException("Lien de fichier non valide.", "error_server")
        // The "saving" copy with 0 progress tells observers the server part is done and the local
        // transfer starts; the -1 below asks for a notification with no known percentage.
        val saving = status.copy(status = "saving", phase = "saving", progress = 0f)
        DownloadProgressState.update(saving)
        notifyProgress(-1)

        val response = try {
            // execute blocks this IO thread; any failure before a response arrives is mapped to
            // "error_network".
            client.newCall(Request.Builder().url(url).build()).execute()
        } catch (e: Exception) {
            throw FenratixException("Réseau indisponible.", "error_network")
        }
        // use closes the response, and with it the body stream, once saving ends or fails.
        val saved = response.use { resp ->
            val body = resp.body
            if (!resp.isSuccessful || body == null) throw FenratixException("Erreur serveur.", "error_server")
            // contentLength is -1 when unknown; both that and 0 become null, which leaves the
            // percentage out and avoids a division by zero in copy.
            val total = body.contentLength().takeIf { it > 0L }
            try {
                DownloadFileManager.save(this, title, audioOnly) { out ->
                    copy(body.byteStream(), out, total, saving, job)
                }
            } catch (e: CancellationException) {
                // Cancellation and already mapped errors pass through unchanged, so copy's
                // "error_network" survives; any other failure while writing to storage becomes
                // "error_file" with its message.
                throw e
            } catch (e: FenratixException) {
                throw e
            } catch (e: Exception) {
                throw FenratixException(e.message ?: "Enregistrement impossible.", "error_file")
            }
        }
        // Set before the completed status below, so the URI is already present when observers
        // react to that status.
        DownloadProgressState.setLocalUri(saved.uriString)
        runCatching { AnalyticsManager.downloadComplete(status.jobId, audioOnly, saved.bytes) }
        // The view model reads the local URI when this completed status arrives.
        DownloadProgressState.update(
            status.copy(
                phase = "saving",
                progress = 100f,
                bytesDownloaded = saved.bytes,
                totalBytes = saved.bytes,
            )
        )
        DownloadProgressState.finish()
        finishWith(DownloadNotification.finished(this, title, openDownloads()))
    }

    /**
     * Copies the response into [out], publishing bytes, speed and ETA about four times a second.
     * Read failures are network errors; a cancelled [job] stops the copy.
     */
    private fun copy(
        input: InputStream,
        out: OutputStream,
        total: Long?,
        saving: DownloadStatus,
        job: Job?,
    ): Long {
        val buffer = ByteArray(BUFFER_SIZE)
        val startedAt = System.currentTimeMillis()
        // Starting at 0 makes the first chunk publish progress at once.
        var lastReport = 0L
        var bytes = 0L
        while (true) {
            // Checked before each read, so a cancelled job stops the copy within one buffer of
            // data; its CancellationException passes through save's catch unchanged.
            job?.ensureActive()
            val read = try {
                input.read(buffer)
            } catch (e: Exception) {
                throw FenratixException("Réseau indisponible.", "error_network")
            }
            if (read < 0) break
            out.write(buffer, 0, read)
            bytes += read
            val now = System.currentTimeMillis()
            // Throttles updates to one per REPORT_INTERVAL_MS, 250 ms, whatever the rate of
            // chunks.
            if (now - lastReport >= REPORT_INTERVAL_MS) {
                lastReport = now
                val speed = TransferMetrics.speedBps(bytes, now - startedAt)
                // Example: 3,000,000 of 12,000,000 bytes gives 25; with no total the percent is
                // null, the state shows 0 and the notification gets -1.
                val percent = total?.let { (bytes * 100 / it).toInt().coerceIn(0, 100) }
                DownloadProgressState.update(
                    saving.copy(
                        progress = (percent ?: 0).toFloat(),
                        bytesDownloaded = bytes,
                        totalBytes = total,
                        speedBytesPerSecond = speed?.toLong(),
                        etaSeconds = TransferMetrics.etaSeconds(total, bytes, speed),
                    )
                )
                notifyProgress(percent ?: -1)
            }
        }
        return bytes
    }

    /** Reports a failed or cancelled end, with [errorCode] sent to analytics for a failure. */
    private fun end(status: DownloadStatus, errorCode: String?, title: String) {
        // A polled failure passes a null errorCode, so analytics gets the server's own error
        // field; a server-side cancellation is not reported as an error.
        if (status.isFailed) runCatching { AnalyticsManager.downloadError(status.jobId, errorCode ?: status.error) }
        DownloadProgressState.update(status)
        DownloadProgressState.finish()
        // Both failed and cancelled ends use the failed notification.
        finishWith(DownloadNotification.failed(this, title, openDownloads()))
    }

    /** Leaves the final notification (when notifications are on) and stops the service. */
    private fun finishWith(notification: Notification) {
        // With notifications on, DETACH keeps the notification after leaving the foreground, and
        // notify then replaces it under the same id with the final one; otherwise the progress
        // notification is removed.
        if (AppPrefs.notifications.value) {
            stopForeground(STOP_FOREGROUND_DETACH)
            notificationManager().notify(DownloadNotification.NOTIFICATION_ID, notification)
        } else {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        stopSelf()
    }

    private fun notifyProgress(percent: Int) {
        if (!AppPrefs.notifications.value) return
        notificationManager().notify(DownloadNotification.NOTIFICATION_ID, progressNotification(percent))
    }

    /**
     * The label clamps -1 to 0, while the raw value is passed on to DownloadNotification.progress.
     */
    private fun progressNotification(percent: Int): Notification =
        DownloadNotification.progress(
            this,
            getString(R.string.notification_progress, percent.coerceAtLeast(0)),
            percent,
            openDownloads(),
        )

    /** Opens [MainActivity] on the downloads screen. */
    private fun openDownloads(): PendingIntent {
        // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity, which then gets the screen
        // extra in onNewIntent.
        val intent = Intent(this, MainActivity::class.java)
            .putExtra(AppDeepLinks.EXTRA_SCREEN, AppDeepLinks.SCREEN_DOWNLOADS)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent and
        // refresh its extras; Android 12 and later require a mutability flag such as
        // FLAG_IMMUTABLE.
        return PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun notificationManager(): NotificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The last known status with a new [state]; a bare status when none was polled yet. */
    private fun statusOf(last: DownloadStatus?, jobId: String, state: String, error: String?): DownloadStatus =
        last?.copy(status = state, error = error)
            ?: DownloadStatus(jobId, state, 0f, null, null, null, null, null, error)

    companion object {
        private const val EXTRA_JOB_ID = "fenratix_job_id"
        private const val EXTRA_TITLE = "fenratix_title"
        private const val EXTRA_AUDIO_ONLY = "fenratix_audio_only"
        private const val POLL_INTERVAL_MS = 1000L
        private const val REPORT_INTERVAL_MS = 250L
        private const val BUFFER_SIZE = 64 * 1024

        /** The running download, kept so [cancel] can stop it from anywhere. */
        @Volatile private var running: Job? = null

        fun start(context: Context, jobId: String, title: String, audioOnly: Boolean) {
            val intent = Intent(context, DownloadForegroundService::class.java)
                .putExtra(EXTRA_JOB_ID, jobId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_AUDIO_ONLY, audioOnly)
            // From API 26 this must be startForegroundService, which in turn needs the
            // startForeground call in onStartCommand; ContextCompat uses startService on older
            // versions.
            ContextCompat.startForegroundService(context, intent)
        }

        /** Stops the local work; the caller cancels the server job. */
        fun cancel(context: Context) {
            // Cancelling the job first lets follow run its cancellation branch; stopService then
            // leads to onDestroy, which cancels the whole scope.
            running?.cancel()
            context.stopService(Intent(context, DownloadForegroundService::class.java))
        }
    }
}
