package site.fenratix.app.ui

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import site.fenratix.app.await
import site.fenratix.app.scrollClick

/** Test helpers for the screens: nodes of the current screen, the drawer and the top bar. */
val inDrawer = hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle))
private val inTopBar = SemanticsMatcher("in the top bar") { it.boundsInRoot.bottom <= 64f }

val app: Application get() = ApplicationProvider.getApplicationContext()

/** The first node of the screen (not the drawer) showing [text]. */
fun ComposeTestRule.screen(text: String): SemanticsNodeInteraction =
    onAllNodes(hasText(text) and !inDrawer).onFirst()

fun ComposeTestRule.count(text: String): Int =
    onAllNodes(hasText(text) and !inDrawer).fetchSemanticsNodes().size

/** The top bar shows [title]. */
fun ComposeTestRule.waitForTitle(title: String) =
    await(10_000) { onAllNodes(hasText(title) and inTopBar and !inDrawer).fetchSemanticsNodes().isNotEmpty() }

/** Opens the drawer with the menu icon (labelled Home). */
fun ComposeTestRule.openDrawer() = onNodeWithContentDescription("Home").performClick().also { waitForIdle() }

/** The drawer entry showing [label] (the premium card below the entries is no button). */
fun ComposeTestRule.drawerEntry(label: String): SemanticsNodeInteraction =
    onNode(hasText(label) and inDrawer and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

fun ComposeTestRule.drawer(label: String) {
    openDrawer()
    drawerEntry(label).scrollClick()
    waitForIdle()
}

/** The style a text node is laid out with. */
fun SemanticsNodeInteraction.textStyle(): TextStyle {
    val layouts = mutableListOf<TextLayoutResult>()
    fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
    return layouts.first().layoutInput.style
}

/** Drops the activities started so far (the notification permission request...). */
fun clearStarted() { while (shadowOf(app).nextStartedActivity != null) Unit }

fun lastStarted(): Intent = shadowOf(app).nextStartedActivity
