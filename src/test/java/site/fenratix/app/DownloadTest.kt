/*
 * Robolectric tests that start a download from the video info screen and run the foreground
 * service by hand. A watcher coroutine records every non-null status DownloadProgressState
 * publishes into seen, so the tests can check phases that have already passed. startDownload
 * drives the UI to Start, then builds and starts the service from the intent the app asked to
 * start, since Robolectric does not run services on its own. The tests then read the UI, the
 * progress notification, the final status and the server's job status.
 */
package site.fenratix.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import site.fenratix.app.core.network.FenratixApiClient
import site.fenratix.app.domain.model.DownloadStatus
import site.fenratix.app.download.DownloadForegroundService
import site.fenratix.app.download.DownloadNotification
import site.fenratix.app.download.DownloadProgressState
import site.fenratix.app.stubs.AndroidKeyStoreProvider

/** J4 and J5: a download started from video info and run by the foreground service. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * Launches MainActivity before each test, after the class rule has started the server.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<FenratixApplication>()
    /**
     * Synchronized because the collector adds from whichever thread emits.
     */
    private val seen = Collections.synchronizedList(mutableListOf<DownloadStatus>())
    /**
     * With Unconfined, collect starts at once inside launch and resumes on the emitting thread, so
     * no status is missed while the test blocks.
     */
    private val watcher = CoroutineScope(Dispatchers.Unconfined)

    @Before fun setUp() {
        AndroidKeyStoreProvider.install()
        // Cleared so a status left by an earlier test is neither seen nor collected.
        DownloadProgressState.reset()
        // Null statuses are skipped, so seen holds only real updates.
        watcher.launch { DownloadProgressState.status.collect { it?.let(seen::add) } }
    }

    /**
     * Cancelling the scope stops the collector, so it does not outlive the test.
     */
    @After fun tearDown() = watcher.cancel()

    /** Analyses the clip, taps Start and runs the service the view model started; gives the job id. */
    private fun startDownload(): String {
        compose.analyse(Backend.mediaUrl())
        compose.tap("Start download".also { compose.waitFor(it) })
        compose.waitFor("Cancel")
        // The intent the app passed to startService, which Robolectric records instead of running
        // it.
        val intent = shadowOf(app).nextStartedService
        // startCommand with flags 0 and start id 1 starts the download work under the recorded
        // intent.
        Robolectric.buildService(DownloadForegroundService::class.java, intent).create().startCommand(0, 1)
        // The !! fails the test if the intent carries no job id.
        return intent.getStringExtra("fenratix_job_id")!!
    }

    private fun notificationTitle(): String? {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Reads the title of the notification with the download notification id, or null when none
        // is posted.
        return shadowOf(nm).getNotification(DownloadNotification.NOTIFICATION_ID)?.extras?.getString(Notification.EXTRA_TITLE)
    }

    @Test
    fun downloadShowsLiveProgressStreamsTheFileThenFailsOnSaveWithErrorFile() {
        val jobId = startDownload()
        // The server job's live status on the progress screen, and the progress notification.
        compose.waitFor("KB/s", substring = true)
        // 256.0 KB is the clip's 256 × 1024 bytes.
        assertTrue(compose.shows("256.0 KB"))
        assertEquals("Downloading", notificationTitle())
        // The host refuses the save's check step: the job ends failed, home shows error_file.
        compose.waitFor("Could not save the file on this phone.")
        assertTrue(compose.shows("Video link"))
        assertEquals("Download failed", notificationTitle())
        val last = DownloadProgressState.status.value!!
        // Checks the final status belongs to this job, is failed and carries error_file.
        assertTrue(last.jobId == jobId && last.isFailed && last.error == "error_file")
        // The file was streamed from downloadUrl in the saving phase, with its byte count.
        assertTrue(seen.any { it.isSavingLocally && (it.bytesDownloaded ?: 0) > 0 && it.totalBytes == 256 * 1024L })
    }

    @Test
    fun cancelStopsLocalWorkAndTheServerJob() {
        val jobId = startDownload()
        // Waits until the service has published a status, so Cancel acts on a running job.
        compose.await(10_000) { DownloadProgressState.status.value != null }
        compose.tap("Cancel")
        compose.waitFor("The download was interrupted.")
        // The cancelled status must be published locally after the UI message.
        compose.await(10_000) { DownloadProgressState.status.value?.isCancelled == true }
        assertFalse(DownloadProgressState.active.value)
        // Asks the server directly, so this checks the cancel reached the server job and not only
        // the app.
        assertEquals("cancelled", runBlocking { FenratixApiClient.api().downloadStatus(jobId).status })
        // Cancelling before the saving phase means no local streaming ever started.
        assertTrue(seen.none { it.isSavingLocally })
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
