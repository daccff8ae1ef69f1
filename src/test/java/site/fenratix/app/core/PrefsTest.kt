/*
 * Checks that ThemeManager, AppPrefs and LocaleManager fall back to defaults and keep the choices
 * saved in the "fenratix_prefs" file. The test writes raw values into the same file to feed in a
 * stored theme that matches no ThemeMode. Calling init again re-reads what was saved. The last
 * test sets a German system locale through a Robolectric qualifier.
 */
package site.fenratix.app.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import site.fenratix.app.Backend
import site.fenratix.app.R
import site.fenratix.app.core.language.LocaleManager
import site.fenratix.app.core.prefs.AppPrefs
import site.fenratix.app.core.theme.ThemeManager
import site.fenratix.app.core.theme.ThemeMode

/** Stored settings and their fallbacks: theme, preferences, language. */
@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("fenratix_prefs", Context.MODE_PRIVATE)

    @Test
    fun themeAndPreferencesFallBackToDefaultsThenKeepChoices() {
        ThemeManager.init(context)
        AppPrefs.init(context)
        // Defaults on a fresh file: LIGHT theme, animations and notifications on, and quality
        // "1080p".
        assertEquals(listOf(ThemeMode.LIGHT, true, true, "1080p"), listOf(ThemeManager.mode.value, AppPrefs.animations.value, AppPrefs.notifications.value, AppPrefs.defaultQuality.value))
        // "SEPIA" matches no ThemeMode, so init reads it back as LIGHT.
        prefs.edit().putString("satub_theme_mode", "SEPIA").commit()
        ThemeManager.init(context)
        assertEquals(ThemeMode.LIGHT, ThemeManager.mode.value)
        ThemeManager.set(context, ThemeMode.SYSTEM)
        AppPrefs.setNotifications(context, false)
        AppPrefs.setDefaultQuality(context, "best")
        // Re-reading after the setters shows the choices were saved, while animations, never set,
        // keep their default of true.
        ThemeManager.init(context)
        AppPrefs.init(context)
        assertEquals(listOf(ThemeMode.SYSTEM, true, false, "best"), listOf(ThemeManager.mode.value, AppPrefs.animations.value, AppPrefs.notifications.value, AppPrefs.defaultQuality.value))
    }

    @Test
    fun languageFollowsTheChoiceElseASupportedSystemLanguage() {
        // With nothing chosen the code reads "auto", and the default English system language is
        // supported, so the locale is English.
        assertEquals("auto" to Locale("en"), LocaleManager.selectedLanguageCode(context) to LocaleManager.currentLocale(context))
        LocaleManager.setLanguageAndRestart(context, "fr")
        // apply returns a context whose resources follow the chosen language, so the settings
        // title comes out in French.
        assertEquals("fr" to "Réglages", LocaleManager.selectedLanguageCode(context) to LocaleManager.apply(context).getString(R.string.settings_title))
        // Listed with a name but not supported: read back as automatic.
        LocaleManager.setLanguageAndRestart(context, "es")
        assertEquals("auto" to Locale("en"), LocaleManager.selectedLanguageCode(context) to LocaleManager.currentLocale(context))
        LocaleManager.setLanguageAndRestart(context, "auto")
        // Choosing automatic saves an empty string under the language key rather than "auto".
        assertEquals("", prefs.getString("satub_lang", null))
    }

    @Test
    @Config(qualifiers = "de")
    fun anUnsupportedSystemLanguageGivesFrench() {
        // German is not supported, so the fallback is French.
        assertEquals(Locale("fr"), LocaleManager.currentLocale(context))
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
