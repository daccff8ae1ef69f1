package site.fenratix.app

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.robolectric.Shadows.shadowOf

/** Nodes on screen: the closed drawer repeats some texts left of x = 0. */
val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }

fun ComposeTestRule.shows(text: String, substring: Boolean = false): Boolean =
    onAllNodes(hasText(text, substring) and onScreen, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

/** Waits for [condition], running the main looper: consent and ad callbacks are posted to it. */
fun ComposeTestRule.await(timeoutMillis: Long = 15_000, condition: () -> Boolean) =
    waitUntil(timeoutMillis) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/** Waits (idling the main looper) until [text] is on screen. */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) =
    await(timeoutMillis) { shows(text, substring) }

/** Taps the first clickable node showing exactly [text], scrolled into view where it scrolls. */
fun ComposeTestRule.tap(text: String) =
    onAllNodes(hasText(text) and hasClickAction() and onScreen).onFirst().scrollClick().also { waitForIdle() }

fun SemanticsNodeInteraction.scrollClick(): SemanticsNodeInteraction =
    apply { runCatching { performScrollTo() } }.performClick()

/** Home: types [url] in the link field and taps Download. */
fun ComposeTestRule.analyse(url: String) {
    onNode(hasSetTextAction() and onScreen).performTextReplacement(url)
    tap("Download")
}
