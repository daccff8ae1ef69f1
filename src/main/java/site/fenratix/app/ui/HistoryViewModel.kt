/*
 * Exposes the shared history list and forwards single removals and full clears to HistoryStore,
 * passing the Application as context. The view model holds no state of its own, so every instance
 * reads the same entries flow.
 */
package site.fenratix.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.StateFlow
import site.fenratix.app.data.local.HistoryStore
import site.fenratix.app.domain.model.HistoryEntry

/** Drives the history screen. Backed by the process-level [HistoryStore]. */
class HistoryViewModel(application: Application) : AndroidViewModel(application) {

    /** Live list of history entries. */
    val entries: StateFlow<List<HistoryEntry>> = HistoryStore.entries

    fun remove(id: String) = HistoryStore.remove(getApplication(), id)

    fun clear() = HistoryStore.clear(getApplication())

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Throws IllegalStateException when the creation extras lack the Application.
                HistoryViewModel(checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]))
            }
        }
    }
}
