/*
 * Exercises HistoryStore and FavoritesStore under Robolectric with the application context. Each
 * change is checked through the store's entries state. Calling init again shows the list reloads
 * unchanged from the fenratix_prefs preferences. corrupt writes malformed JSON under a store's key
 * to show that an unreadable value loads as an empty list.
 */
package site.fenratix.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import site.fenratix.app.Backend
import site.fenratix.app.data.local.FavoritesStore
import site.fenratix.app.data.local.HistoryStore
import site.fenratix.app.domain.model.FavoriteEntry
import site.fenratix.app.domain.model.HistoryEntry

/** The history and favourites stores: order, one entry per key, reloading, unreadable data. */
@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * commit writes synchronously, so the init that follows reads the corrupt value.
     */
    private fun corrupt(key: String) =
        context.getSharedPreferences("fenratix_prefs", Context.MODE_PRIVATE).edit().putString(key, "[{oops").commit()

    @Test
    fun historyIsNewestFirstOnePerJobKeptAndReadsBadDataAsEmpty() {
        fun entry(id: String, title: String) = HistoryEntry(id, title, "https://v.example/$id", null, false, "$title.mp4", 10L, 1L, "content://m/$id")
        HistoryStore.add(context, entry("a", "A"))
        HistoryStore.add(context, entry("b", "B"))
        // Adding an existing job id replaces that entry and moves it to the front.
        HistoryStore.add(context, entry("a", "A again"))
        assertEquals(listOf("A again", "B"), HistoryStore.entries.value.map { it.title })
        HistoryStore.remove(context, "b")
        // Reloading from preferences shows both the removal and the replacement were saved.
        HistoryStore.init(context)
        assertEquals(listOf(entry("a", "A again")), HistoryStore.entries.value)
        // satub_history is the preference key the history list is read from.
        corrupt("satub_history")
        HistoryStore.init(context)
        assertEquals(emptyList<HistoryEntry>(), HistoryStore.entries.value)
    }

    @Test
    fun favoritesToggleByUrlNewestFirstKeptAndReadBadDataAsEmpty() {
        fun entry(url: String, id: String = url) = FavoriteEntry(id, "T $url", url, null, "p", 1L)
        // toggle returns true when it adds an entry and false when it removes one.
        assertTrue(FavoritesStore.toggle(context, entry("u1")))
        assertTrue(FavoritesStore.toggle(context, entry("u2")))
        assertEquals(listOf("u2", "u1"), FavoritesStore.entries.value.map { it.url })
        // The url is the key: another entry with the same url removes it.
        assertFalse(FavoritesStore.toggle(context, entry("u2", id = "other")))
        assertFalse(FavoritesStore.isFavorite("u2"))
        // Reloading shows only u1 was saved after the removal.
        FavoritesStore.init(context)
        assertEquals(listOf(entry("u1")), FavoritesStore.entries.value)
        FavoritesStore.remove(context, "u1")
        assertEquals(emptyList<FavoriteEntry>(), FavoritesStore.entries.value)
        corrupt("satub_favorites")
        FavoritesStore.init(context)
        assertEquals(emptyList<FavoriteEntry>(), FavoritesStore.entries.value)
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
