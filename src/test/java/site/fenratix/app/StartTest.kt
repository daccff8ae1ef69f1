/*
 * Launches MainActivity under Robolectric and checks that the home screen's fixed texts are
 * visible, with one Backend class rule wrapped around the whole test class.
 */
package site.fenratix.app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertAny
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1: the app opens on home. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnHomeWithUrlFieldButtonsAndQuickActions() {
        // The closed drawer repeats some of these texts off screen, left of x = 0.
        val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }
        // assertAny fails unless at least one node with the text has its left edge at x >= 0, so a
        // missing text and a drawer-only copy both fail.
        for (text in listOf("FenraTix", "Video link", "Paste", "Download", "Quick actions", "History", "Favorites")) {
            compose.onAllNodesWithText(text, useUnmergedTree = true).assertAny(onScreen)
        }
    }

    companion object {
        /**
         * ClassRule needs a static field, so JvmStatic makes this companion property one; it is
         * created once for all the tests in the class.
         */
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
