/*
 * Exposes the shared favorites list and forwards membership checks, toggles and removals to
 * FavoritesStore, passing the Application as the context for writes. The view model keeps no state
 * of its own. Entries are built from VideoMetadata with the URL used as both id and url, so each
 * URL maps to a single favorite key.
 */
package site.fenratix.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.StateFlow
import site.fenratix.app.data.local.FavoritesStore
import site.fenratix.app.domain.model.FavoriteEntry
import site.fenratix.app.domain.model.VideoMetadata

/** Drives the favorites screen. Backed by the process-level [FavoritesStore]. */
class FavoritesViewModel(application: Application) : AndroidViewModel(application) {

    /** Live list of saved videos. */
    val entries: StateFlow<List<FavoriteEntry>> = FavoritesStore.entries

    /**
     * Queries the store directly by URL; nothing is cached in the view model.
     */
    fun isFavorite(url: String): Boolean = FavoritesStore.isFavorite(url)

    /** Adds/removes the favorite for [metadata]. */
    fun toggle(metadata: VideoMetadata) {
        // dateMillis is stamped at call time, so each toggle builds an entry with a fresh
        // timestamp.
        FavoritesStore.toggle(
            getApplication(),
            FavoriteEntry(
                id = metadata.url,
                title = metadata.title,
                url = metadata.url,
                thumbnailUrl = metadata.thumbnailUrl,
                platform = metadata.platform,
                dateMillis = System.currentTimeMillis(),
            ),
        )
    }

    fun remove(url: String) = FavoritesStore.remove(getApplication(), url)

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The Application comes from the creation extras; checkNotNull throws
                // IllegalStateException when it is absent.
                FavoritesViewModel(checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]))
            }
        }
    }
}
