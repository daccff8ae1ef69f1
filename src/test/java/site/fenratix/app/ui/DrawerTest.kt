/*
 * Drives the drawer in MainActivity. For each entry it opens the route, waits for the top-bar
 * title, checks that the menu button is shown, and reads which entries are drawn in semibold. Rate
 * and Share are checked last: Rate lands on About, and Share starts a chooser carrying the
 * share_text string.
 */
package site.fenratix.app.ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.text.font.FontWeight
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import site.fenratix.app.Backend
import site.fenratix.app.MainActivity

/** J14: the drawer. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /** The drawer entries shown selected (in semibold). */
    private fun selected(): List<String> {
        // Labels are resolved from the same destinations list the drawer is built from.
        val labels = DrawerMenu.destinations.map { app.getString(it.labelRes) }
        compose.openDrawer()
        // After reading, it presses back to close the drawer so the next step starts with it shut.
        return labels.filter { compose.drawerEntry(it).textStyle().fontWeight == FontWeight.SemiBold }
            .also { compose.activityRule.scenario.onActivity { a -> a.onBackPressedDispatcher.onBackPressed() } }
    }

    @Test
    fun entriesOpenTheirRoutesShowSelectedAndTitledShareOpensTheSheet() {
        val titles = listOf(
            "History" to "History", "Favorites" to "Favorites", "Downloads" to "Downloads",
            "Premium" to "Premium", "Settings" to "Settings", "Help and support" to "Help",
            "About" to "About", "Home" to "FenraTix",
        )
        // At launch only Home is drawn selected.
        assertEquals(listOf("Home"), selected())
        for ((entry, title) in titles) {
            compose.drawer(entry)
            compose.waitForTitle(title)
            // Top-level routes show the menu.
            compose.onNodeWithContentDescription("Home").assertExists()
            // Rate opens about too, so both show selected there.
            assertEquals(if (entry == "About") listOf("Rate the app", "About") else listOf(entry), selected())
        }
        compose.drawer("Rate the app")
        compose.waitForTitle("About")

        // Clears recorded starts so that lastStarted returns the chooser.
        clearStarted()
        compose.drawer("Share the app")
        val chooser = lastStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(app.getString(site.fenratix.app.R.string.share_text), chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
