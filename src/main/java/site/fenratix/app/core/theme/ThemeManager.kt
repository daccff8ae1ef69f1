/*
 * Keeps the chosen theme mode in a StateFlow and saves its name in private shared preferences
 * under one key. init loads the saved name at startup, and set updates the flow first, then writes
 * the new name asynchronously.
 */
package site.fenratix.app.core.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object ThemeManager {

    private const val PREFS = "fenratix_prefs"
    private const val KEY   = "satub_theme_mode"

    /**
     * Starts as LIGHT, so collectors see LIGHT until init has read storage.
     */
    private val _mode = MutableStateFlow(ThemeMode.LIGHT)
    val mode: StateFlow<ThemeMode> = _mode

    fun init(context: Context) {
        val stored = context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, ThemeMode.LIGHT.name)
            ?: ThemeMode.LIGHT.name
        // A saved name that matches no constant makes valueOf throw, so the mode falls back to
        // LIGHT.
        _mode.value = runCatching { ThemeMode.valueOf(stored) }
            .getOrDefault(ThemeMode.LIGHT)
    }

    fun set(context: Context, mode: ThemeMode) {
        _mode.value = mode
        context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, mode.name)
            .apply()
    }
}
