/*
 * Exposes app settings to the UI as read-only flows taken from the ThemeManager and AppPrefs
 * objects, and forwards each change to those objects or LocaleManager with the application
 * context. The view model keeps no state of its own, so all instances read and write the same
 * shared values. It must be built through Factory, which supplies the Application.
 */
package site.fenratix.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.StateFlow
import site.fenratix.app.core.language.LocaleManager
import site.fenratix.app.core.prefs.AppPrefs
import site.fenratix.app.core.theme.ThemeManager
import site.fenratix.app.core.theme.ThemeMode

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Collectors observe the shared settings objects directly, since this class adds no local copy
     * or caching.
     */
    val themeMode: StateFlow<ThemeMode> = ThemeManager.mode
    val animations: StateFlow<Boolean> = AppPrefs.animations
    val notifications: StateFlow<Boolean> = AppPrefs.notifications
    val defaultQuality: StateFlow<String> = AppPrefs.defaultQuality
    val bubbleEnabled: StateFlow<Boolean> = AppPrefs.bubbleEnabled
    val bubbleAutoStart: StateFlow<Boolean> = AppPrefs.bubbleAutoStart
    val bubbleLinkDetection: StateFlow<Boolean> = AppPrefs.bubbleLinkDetection

    fun setTheme(mode: ThemeMode) {
        ThemeManager.set(getApplication(), mode)
    }

    fun setAnimations(enabled: Boolean) {
        AppPrefs.setAnimations(getApplication(), enabled)
    }

    fun setNotifications(enabled: Boolean) {
        AppPrefs.setNotifications(getApplication(), enabled)
    }

    fun setDefaultQuality(quality: String) {
        AppPrefs.setDefaultQuality(getApplication(), quality)
    }

    fun setLanguage(language: String) {
        LocaleManager.setLanguageAndRestart(getApplication(), language)
    }

    /**
     * Read afresh on each access rather than exposed as a flow, so the UI has to read it again to
     * see a change.
     */
    val languageCode: String get() = LocaleManager.selectedLanguageCode(getApplication())

    fun setBubbleEnabled(enabled: Boolean) = AppPrefs.setBubbleEnabled(getApplication(), enabled)

    fun setBubbleAutoStart(enabled: Boolean) {
        AppPrefs.setBubbleAutoStart(getApplication(), enabled)
    }

    fun setBubbleLinkDetection(enabled: Boolean) {
        AppPrefs.setBubbleLinkDetection(getApplication(), enabled)
    }

    fun resetBubblePosition() = AppPrefs.resetBubblePosition(getApplication())

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Takes the Application from the creation extras, and checkNotNull throws
                // IllegalStateException if the provider did not supply it.
                SettingsViewModel(checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]))
            }
        }
    }
}
