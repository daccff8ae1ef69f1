/*
 * Keeps a newest-first history list in a StateFlow and mirrors each change into SharedPreferences
 * as JSON. init loads the saved list. add, remove and clear each replace the whole list, then
 * persist writes it out.
 */
package site.fenratix.app.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import site.fenratix.app.domain.model.HistoryEntry

/**
 * History store.
 * In-memory StateFlow + SharedPreferences for persistence.
 * Loaded via init(context).
 */
object HistoryStore {
    private const val PREFS = "fenratix_prefs"
    /**
     * Must differ from FavoritesStore's key, because both stores share the fenratix_prefs file.
     */
    private const val KEY = "satub_history"

    private val gson = Gson()
    private val _entries = MutableStateFlow<List<HistoryEntry>>(emptyList())
    val entries: StateFlow<List<HistoryEntry>> = _entries

    /** Must be called once before any reads/writes. */
    fun init(context: Context) {
        _entries.value = load(context)
    }

    fun add(context: Context, entry: HistoryEntry) {
        // Entries with the same id are dropped before prepending, so re-adding moves an entry to
        // the front without duplicating it.
        _entries.value = listOf(entry) + _entries.value.filter { it.id != entry.id }
        persist(context)
    }

    fun remove(context: Context, id: String) {
        _entries.value = _entries.value.filter { it.id != id }
        persist(context)
    }

    fun clear(context: Context) {
        _entries.value = emptyList()
        persist(context)
    }

    private fun load(context: Context): List<HistoryEntry> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY, null) ?: return emptyList()
        // Unreadable or mismatched JSON yields an empty list rather than a crash.
        return runCatching { gson.fromJson<List<HistoryEntry>>(json, object : TypeToken<List<HistoryEntry>>() {}.type) }
            .getOrElse { emptyList() }
    }

    private fun persist(context: Context) {
        val json = gson.toJson(_entries.value)
        // apply() writes asynchronously, but the StateFlow already holds the new list.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json).apply()
    }
}
