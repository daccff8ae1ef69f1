package site.fenratix.app.core.language

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.core.content.edit
import java.util.Locale

/**
 * Gestion des langues : choix forcé enregistré, "auto" ⇒ langue système.
 */
object LocaleManager {

    /**
     * Same file as AppPrefs, so both objects share one store and their keys must stay distinct.
     */
    private const val PREFS = "fenratix_prefs"
    private const val KEY_LANG = "satub_lang"

    /** Langues officielles (codes de localisation Android). */
    val supported = listOf("fr", "en")

    /** Libellés affichés dans le sélecteur. */
    val displayNames: Map<String, String> = linkedMapOf(
        "fr" to "Français",
        "en" to "English",
        "es" to "Español",
        "pt" to "Português",
        "ar" to "العربية",
        "zh" to "中文",
    )

    /** Code enregistré s'il est non vide et supporté, sinon null. */
    private fun savedLanguageCode(context: Context): String? {
        val saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_LANG, null)
        // A blank value is how "auto" is stored. A code outside supported also counts as no
        // choice: "es" is listed in displayNames but would read back as null.
        return if (saved.isNullOrBlank() || saved !in supported) null else saved
    }

    /** Choix forcé enregistré, ou "auto" si absent/inconnu. */
    fun selectedLanguageCode(context: Context): String {
        val saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_LANG, null)
        return if (saved.isNullOrBlank() || saved !in supported) "auto" else saved
    }

    /** Langue effective : choix enregistré, sinon langue système. */
    fun currentLocale(context: Context): Locale {
        val saved = savedLanguageCode(context)
        return if (saved == null) systemLocale(context) else Locale(saved)
    }

    private fun systemLocale(context: Context): Locale {
        val systemLangs = context.resources.configuration.locales
        // The first system language found in supported wins. For example, a system list of de, en,
        // fr gives en.
        for (i in 0 until systemLangs.size()) {
            val code = systemLangs[i].language
            if (code in supported) return Locale(code)
        }
        return Locale("fr") // défaut : français
    }

    /** Retourne un Context contextuel à la langue choisie (à appliquer dans attachBaseContext). */
    fun apply(context: Context): Context {
        val locale = currentLocale(context)
        // Copied so the passed context's own configuration is left untouched.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    /**
     * Enregistre le choix ("auto" ou code langue) puis redémarre l'application sur l'écran
     * principal.
     */
    fun setLanguageAndRestart(context: Context, language: String?) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
            // "auto", null and blank are all saved as "", which savedLanguageCode treats as no
            // choice.
            putString(KEY_LANG, if (language == "auto" || language.isNullOrBlank()) "" else language)
        }
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { intent ->
            val component = intent.component ?: return
            // Clearing the task recreates activities, so each one reapplies the locale through
            // attachBaseContext.
            context.startActivity(Intent.makeRestartActivityTask(component))
        }
    }
}
