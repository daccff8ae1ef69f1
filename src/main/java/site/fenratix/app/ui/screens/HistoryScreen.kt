/*
 * Shows the stored download history as a filterable list, or a full-screen empty message when the
 * store holds nothing at all. HistoryScreen collects the view model's entries, filters them in
 * composition by a saved chip index, and lays out a header row (chips and Clear) above one
 * HistoryEntryCard per entry. Delete calls the view model with the entry's id, and Clear empties
 * the store through it. HistoryEntryCard hands its local URI and a MIME wildcard to MediaActions
 * for play or open and for share. EmptyState is a plain centred column whose only action is the
 * given callback.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.DateFormat
import java.util.Date
import site.fenratix.app.R
import site.fenratix.app.domain.model.HistoryEntry
import site.fenratix.app.ui.HistoryViewModel
import site.fenratix.app.ui.MediaActions

/**
 * Finished downloads, newest first (the store's order), filtered to all, videos or audio.
 * Each entry plays (or opens its folder when no file is known), shares or is deleted.
 */
@Composable
fun HistoryScreen(
    onBackToHome: () -> Unit,
    vm: HistoryViewModel = viewModel(factory = HistoryViewModel.Factory),
) {
    // Collects only while the lifecycle is at least STARTED, and each new list from the store
    // recomposes the screen.
    val entries by vm.entries.collectAsStateWithLifecycle()
    // 0 = all, 1 = videos, 2 = audio.
    var filter by rememberSaveable { mutableStateOf(0) }
    // This checks the unfiltered list. An empty store replaces the whole screen, while a filter
    // that matches nothing keeps the chips and Clear and shows history_empty below them.
    if (entries.isEmpty()) {
        EmptyState(
            stringResource(R.string.empty_history_title),
            stringResource(R.string.empty_history_desc),
            onBackToHome,
        )
        return
    }
    // Filtering runs on each recomposition. For example, with 3 videos and 2 audio entries, filter
    // 2 leaves the 2 audio ones in store order. Any value other than 1 or 2 shows everything.
    val shown = when (filter) {
        1 -> entries.filter { !it.isAudio }
        2 -> entries.filter { it.isAudio }
        else -> entries
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The header is the first lazy item, so it scrolls away with the list rather than staying
        // pinned.
        item {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The chip's index is the filter code, so this list's order must match 0, 1 and 2
                // in the when above.
                listOf(R.string.history_filter_all, R.string.history_filter_videos, R.string.history_filter_audio)
                    .forEachIndexed { index, label ->
                        FilterChip(
                            selected = filter == index,
                            onClick = { filter = index },
                            label = { Text(stringResource(label)) },
                        )
                    }
                // The weighted spacer takes the free width and pushes Clear to the row's end.
                Spacer(Modifier.weight(1f))
                // Clear acts on the whole store, not on the filtered view. If the store then emits
                // an empty list, the screen switches to EmptyState.
                TextButton(onClick = vm::clear) { Text(stringResource(R.string.history_clear)) }
            }
        }
        // This row is an extra item after the header; the items call below then adds nothing for
        // an empty list.
        if (shown.isEmpty()) {
            item {
                Text(
                    stringResource(R.string.history_empty),
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // Keys tie each row to its entry id, so rows keep their state across filtering and
        // removal. LazyColumn rejects duplicate keys, so ids must be unique within the list.
        items(shown, key = { it.id }) { entry ->
            HistoryEntryCard(entry, onDelete = { vm.remove(entry.id) })
        }
    }
}

/**
 * One finished download: title, file name and date, with play/open and share, plus delete
 * when [onDelete] is given.
 */
@Composable
internal fun HistoryEntryCard(entry: HistoryEntry, onDelete: (() -> Unit)?) {
    val context = LocalContext.current
    // A wildcard MIME type chosen only from isAudio; the file's real format is not consulted.
    val mime = if (entry.isAudio) "audio/*" else "video/*"
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 4.dp)) {
            Text(entry.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // SHORT date and time in the default locale, from dateMillis as epoch milliseconds.
            // The formatter is created anew on each recomposition.
            Text(
                entry.fileName + " · " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(entry.dateMillis)),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row {
                // Without a local file, openFile falls back to the folder, hence "open".
                TextButton(onClick = { MediaActions.openFile(context, entry.localUri, mime) }) {
                    // Only the label changes with localUri; both cases make the same openFile
                    // call.
                    Text(stringResource(if (entry.localUri == null) R.string.history_action_open else R.string.history_action_play))
                }
                // localUri is passed as it stands, null included, along with the title.
                TextButton(onClick = { MediaActions.shareFile(context, entry.localUri, mime, entry.title) }) {
                    Text(stringResource(R.string.history_action_share))
                }
                // Passing null hides Delete, so callers without a store to delete from can reuse
                // the card.
                if (onDelete != null) {
                    TextButton(onClick = onDelete) { Text(stringResource(R.string.history_action_delete)) }
                }
            }
        }
    }
}

/** Centred empty-list message with a way back home, shared by the list screens. */
@Composable
internal fun EmptyState(title: String, description: String, onBackToHome: () -> Unit) {
    // Fills all the space it is given and centres the texts both ways inside 32 dp of padding.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(description, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        TextButton(onClick = onBackToHome) { Text(stringResource(R.string.nav_home)) }
    }
}
