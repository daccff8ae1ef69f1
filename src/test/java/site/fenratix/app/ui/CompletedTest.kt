/*
 * Walks the completed-download screen end to end in MainActivity under Robolectric, with the
 * Backend class rule serving media. It analyses the backend's media url, starts a download and
 * reads the job id from the started service intent. It then reports completion itself through
 * DownloadProgressState. Finally it checks the shown file details, the history entry, the intents
 * sent by Play, Share and Open folder, and that Download another returns to the link screen with
 * the progress state cleared.
 */
package site.fenratix.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import site.fenratix.app.Backend
import site.fenratix.app.MainActivity
import site.fenratix.app.analyse
import site.fenratix.app.await
import site.fenratix.app.data.local.HistoryStore
import site.fenratix.app.domain.model.DownloadStatus
import site.fenratix.app.download.DownloadProgressState
import site.fenratix.app.stubs.AndroidKeyStoreProvider
import site.fenratix.app.tap
import site.fenratix.app.waitFor

/** J6: after a download, the completed screen and its actions. */
@RunWith(RobolectricTestRunner::class)
class CompletedTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Before fun keys() = AndroidKeyStoreProvider.install()

    @Test
    fun completedJobShowsTheFileThenPlaysSharesOpensFolderAndStartsAgain() {
        compose.analyse(Backend.mediaUrl())
        // Waits up to 20 s for the start button after analysis, then taps it.
        compose.tap("Start download".also { compose.waitFor(it, timeoutMillis = 20_000) })
        var service: Intent? = null
        // Polls until the app starts a service and keeps that intent; its fenratix_job_id extra
        // ties the completion reported below to the same job.
        compose.await { shadowOf(app).nextStartedService?.also { service = it } != null }
        val jobId = service!!.getStringExtra("fenratix_job_id")!!
        // The saved file, reported as the service reports it (a real save fails under the host).
        val uri = "content://media/external/video/media/7"
        // The uri is set before the completed status is pushed, and the history check below
        // expects it on the new entry.
        DownloadProgressState.setLocalUri(uri)
        DownloadProgressState.update(DownloadStatus(jobId, "completed", 100f, null, "256 KB", null, "done", "/api/files/$jobId", null))
        compose.waitFor("Download another")
        for (text in listOf("clip_720p", "clip_720p.mp4", "Video", "256 KB", "Movies/FenraTix")) compose.screen(text).assertExists()
        // Not a top-level route: a back arrow, not the menu.
        compose.onNodeWithContentDescription("Home").assertDoesNotExist()
        // The newest history entry carries the job id and the saved uri.
        assertEquals(jobId to uri, HistoryStore.entries.value.first().let { it.id to it.localUri })

        // Clears recorded activity starts so that lastStarted returns the intent from the next
        // tap.
        clearStarted()
        compose.tap("Play")
        val play = lastStarted()
        assertEquals(listOf(Intent.ACTION_VIEW, uri, "video/*"), listOf(play.action, play.dataString, play.type))
        compose.tap("Share")
        // Share starts a chooser wrapping a send intent, whose stream extra is the saved uri.
        val send = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Uri.parse(uri), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        compose.tap("Open folder")
        // The folder intent's data ends with the URL-encoded form of primary:Movies/FenraTix.
        assertTrue(lastStarted().dataString!!.endsWith("primary%3AMovies%2FFenraTix"))

        compose.tap("Download another")
        compose.waitFor("Video link")
        // Starting again leaves no progress status behind.
        assertNull(DownloadProgressState.status.value)
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
