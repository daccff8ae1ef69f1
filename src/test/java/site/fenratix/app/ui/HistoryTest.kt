/*
 * Seeds HistoryStore directly with one video entry and one audio entry, then works through the
 * history screen. It checks their order, the Videos, Audio and All filters, and the Open, Play,
 * Share and Delete actions by the intents they start. It then checks that a deletion and Clear all
 * survive a store reload and an activity restart.
 */
package site.fenratix.app.ui

import android.app.DownloadManager
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import site.fenratix.app.Backend
import site.fenratix.app.MainActivity
import site.fenratix.app.data.local.HistoryStore
import site.fenratix.app.domain.model.HistoryEntry
import site.fenratix.app.tap
import site.fenratix.app.waitFor

/** J9: the history screen. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun newestFirstFiltersPlaysOpensSharesDeletesAndClearsKeptAcrossRestart() {
        val video = "content://media/external/video/media/3"
        // Song carries the larger number, 2_000 against 1_000, and null where Old video has a
        // content URI. The order and Open checks below rest on these two differences.
        HistoryStore.add(app, HistoryEntry("a", "Old video", "https://v.example/a", null, false, "Old video.mp4", null, 1_000, video))
        HistoryStore.add(app, HistoryEntry("b", "Song", "https://v.example/b", null, true, "Song.m4a", null, 2_000, null))
        compose.tap("History")
        compose.waitFor("Song")
        // A smaller top in root coordinates means higher on screen.
        fun top(text: String) = compose.screen(text).fetchSemanticsNode().boundsInRoot.top
        assertTrue(top("Song") < top("Old video"))
        compose.tap("Videos")
        assertEquals(0 to 1, compose.count("Song") to compose.count("Old video"))
        compose.tap("Audio")
        assertEquals(1 to 0, compose.count("Song") to compose.count("Old video"))
        compose.tap("All")

        // Drains Robolectric's queue of started activities, such as an earlier permission request.
        // lastStarted then returns the intent from the next tap.
        clearStarted()
        // The song has no local file: Open shows the downloads instead.
        compose.tap("Open")
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, lastStarted().action)
        compose.tap("Play")
        assertEquals(video, lastStarted().dataString)
        compose.onAllNodes(hasText("Share") and !inDrawer)[1].performClick()
        // The started intent wraps the share: its EXTRA_INTENT holds the ACTION_SEND intent, as a
        // chooser does.
        assertEquals(Intent.ACTION_SEND, lastStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        compose.tap("Delete")
        // Only Song's row is gone, so the first Delete belongs to the top row.
        assertEquals(0, compose.count("Song"))

        // A restart reloads the stored list.
        HistoryStore.init(app)
        compose.activityRule.scenario.recreate()
        compose.waitFor("Old video")
        assertEquals(listOf("a"), HistoryStore.entries.value.map { it.id })
        compose.tap("Clear all")
        compose.waitFor("No history yet")
        // Reloading after Clear all proves the empty list was stored, not only shown.
        HistoryStore.init(app)
        assertEquals(emptyList<HistoryEntry>(), HistoryStore.entries.value)
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
