/*
 * Changes the theme, two toggles, the default quality and the language on the settings screen. It
 * checks that each change applies at once and is kept after the managers reload their stored
 * values. It also checks that choosing French starts MainActivity afresh with French labels.
 */
package site.fenratix.app.ui

import android.content.Intent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import site.fenratix.app.Backend
import site.fenratix.app.MainActivity
import site.fenratix.app.core.language.LocaleManager
import site.fenratix.app.core.prefs.AppPrefs
import site.fenratix.app.core.theme.ThemeManager
import site.fenratix.app.core.theme.ThemeMode
import site.fenratix.app.tap

/** J11: the settings screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun choicesApplyAtOnceAreKeptAndLanguageRestartsInFrench() {
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForTitle("Settings")
        // The version, in the theme's secondary text colour.
        fun versionColour() = compose.screen("1.0.0").textStyle().color
        // These are the light and dark values of that colour. The second only holds if Dark
        // applies without leaving the screen.
        assertEquals(Color(0xFF475569), versionColour())
        compose.tap("Dark")
        assertEquals(Color(0xFFCBD5E1), versionColour())
        // The first two toggles are flipped once each. The reload below expects animations and
        // notifications both false.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.tap("720p")
        compose.screen("720p").assertIsSelected()
        // Selecting 720p must leave the second toggle off.
        compose.onAllNodes(isToggleable())[1].assertIsOff()
        // Reloading the stored values keeps every choice.
        ThemeManager.init(app)
        AppPrefs.init(app)
        assertEquals(listOf(ThemeMode.DARK, false, false, "720p"), listOf(ThemeManager.mode.value, AppPrefs.animations.value, AppPrefs.notifications.value, AppPrefs.defaultQuality.value))

        clearStarted()
        compose.tap("Français")
        assertEquals("fr", LocaleManager.selectedLanguageCode(app))
        val restart = lastStarted()
        // Masking the flags keeps only FLAG_ACTIVITY_CLEAR_TASK, so other flags on the restart
        // intent don't fail the check.
        assertEquals(MainActivity::class.java.name to Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.component!!.className to (restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // Robolectric only records the started intent, so the test recreates the activity itself
        // to see the new language.
        compose.activityRule.scenario.recreate()
        compose.waitForTitle("Réglages")
        compose.screen("Thème").assertExists()
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
