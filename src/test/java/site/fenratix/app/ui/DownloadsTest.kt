/*
 * Launches MainActivity with the downloads deep-link extra, as the notification does, and checks
 * the downloads screen against DownloadProgressState and HistoryStore. A running status is pushed
 * before launch, and a later update must appear live. After finishing the progress and clearing
 * the history, the screen must show its empty state. DownloadProgressState is a shared object, so
 * it is reset before the test.
 */
package site.fenratix.app.ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import site.fenratix.app.Backend
import site.fenratix.app.MainActivity
import site.fenratix.app.data.local.HistoryStore
import site.fenratix.app.domain.model.DownloadStatus
import site.fenratix.app.domain.model.HistoryEntry
import site.fenratix.app.download.DownloadProgressState
import site.fenratix.app.waitFor

/** J10: the downloads screen, opened as the download notification opens it. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    /**
     * An empty compose rule, because ActivityScenario launches the activity with a custom intent.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun idle() = DownloadProgressState.reset()

    @Test
    fun notificationOpensRunningProgressAndFinishedThenEmptyState() {
        HistoryStore.add(app, HistoryEntry("j1", "Old clip", "https://v.example/1", null, false, "Old clip.mp4", null, 1_000, null))
        val running = DownloadStatus("j2", "processing", 40f, "1.0 MB/s", "250 KB", "3 s", "downloading", null, null)
        // Calling begin and then update puts job j2 in the in-progress section, while j1 from
        // history appears under Finished.
        DownloadProgressState.begin()
        DownloadProgressState.update(running)
        val intent = Intent(app, MainActivity::class.java).putExtra(AppDeepLinks.EXTRA_SCREEN, AppDeepLinks.SCREEN_DOWNLOADS)
        // use closes the scenario once the block ends.
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.waitForTitle("Downloads")
            for (text in listOf("In progress", "1.0 MB/s", "250 KB", "Finished", "Old clip")) compose.screen(text).assertExists()
            DownloadProgressState.update(running.copy(progress = 80f, speed = "2.0 MB/s"))
            compose.waitFor("2.0 MB/s")
            // The empty-state text appears only after both the running job and the history are
            // gone.
            DownloadProgressState.finish()
            HistoryStore.clear(app)
            compose.waitFor("No downloads yet")
        }
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
