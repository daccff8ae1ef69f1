package site.fenratix.app.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import site.fenratix.app.domain.model.FavoriteEntry

/**
 * Favorites store.
 * In-memory StateFlow + SharedPreferences for persistence.
 * Loaded via init(context).
 */
object FavoritesStore {
    private const val PREFS = "fenratix_prefs"
    /**
     * Shares the fenratix_prefs file with HistoryStore, so keys must differ; renaming this key drops
     * saved favorites.
     */
    private const val KEY = "satub_favorites"

    private val gson = Gson()
    private val _entries = MutableStateFlow<List<FavoriteEntry>>(emptyList())
    val entries: StateFlow<List<FavoriteEntry>> = _entries

    /** Must be called once before any reads/writes. */
    fun init(context: Context) {
        _entries.value = load(context)
    }

    /**
     * Favorites are identified by url alone; other fields are ignored.
     */
    fun isFavorite(url: String): Boolean = _entries.value.any { it.url == url }

    /** Toggle favorite. Returns the new favorites state (true = added). */
    fun toggle(context: Context, entry: FavoriteEntry): Boolean {
        val exists = _entries.value.any { it.url == entry.url }
        // Removes every entry with this url; new entries go first, so the list stays newest first.
        _entries.value = if (exists) _entries.value.filter { it.url != entry.url }
        else listOf(entry) + _entries.value
        // Memory updates immediately; apply() writes to disk in the background.
        persist(context)
        return !exists
    }

    fun remove(context: Context, url: String) {
        _entries.value = _entries.value.filter { it.url != url }
        persist(context)
    }

    private fun load(context: Context): List<FavoriteEntry> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY, null) ?: return emptyList()
        // Unreadable JSON yields an empty list instead of crashing, and the next persist
        // overwrites it.
        return runCatching { gson.fromJson<List<FavoriteEntry>>(json, object : TypeToken<List<FavoriteEntry>>() {}.type) }
            .getOrElse { emptyList() }
    }

    private fun persist(context: Context) {
        val json = gson.toJson(_entries.value)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json).apply()
    }
}
