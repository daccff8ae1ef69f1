/*
 * Drives the favourites flow through MainActivity's UI, against a backend shared by the whole
 * class. It analyses a media link, toggles the favourite on its info screen, then opens and
 * deletes the entry from the favourites screen. After each toggle, FavoritesStore.entries is
 * checked so that the screen and the store agree.
 */
package site.fenratix.app.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import site.fenratix.app.Backend
import site.fenratix.app.MainActivity
import site.fenratix.app.analyse
import site.fenratix.app.data.local.FavoritesStore
import site.fenratix.app.stubs.AndroidKeyStoreProvider
import site.fenratix.app.tap
import site.fenratix.app.waitFor

/** J8: favourites from video info, then the favourites screen. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Registers the in-memory AndroidKeyStore provider before each test. install does nothing once
     * a provider of that name exists, so repeating it is harmless.
     */
    @Before fun keys() = AndroidKeyStoreProvider.install()

    private fun back() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun addAndRemoveOnVideoInfoThenListOpenAndRemove() {
        val url = Backend.mediaUrl()
        compose.analyse(url)
        // The waitFor inside also runs before tap, so the button has up to 20 seconds to appear
        // while the analysis finishes.
        compose.tap("♡ Add to favorites".also { compose.waitFor(it, timeoutMillis = 20_000) })
        compose.screen("♥ Added to favorites").assertExists()
        compose.tap("♥ Added to favorites")
        // Tapping the filled heart removes the entry. The store is read directly, not the screen.
        assertEquals(emptyList<String>(), FavoritesStore.entries.value.map { it.url })
        compose.tap("♡ Add to favorites")
        assertEquals(listOf(url), FavoritesStore.entries.value.map { it.url })

        back()
        compose.tap("Favorites")
        // The row's subtitle joins the backend host and the full link with a middle dot.
        compose.waitFor("127.0.0.1 · $url")
        // Opening an entry analyses its link again.
        compose.tap("clip_720p")
        compose.waitFor("♥ Added to favorites", timeoutMillis = 20_000)

        back()
        compose.tap("Favorites")
        compose.waitFor("clip_720p")
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.waitFor("No favorites yet")
        assertEquals(emptyList<String>(), FavoritesStore.entries.value)
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
