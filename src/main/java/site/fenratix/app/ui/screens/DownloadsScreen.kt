package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import site.fenratix.app.R
import site.fenratix.app.download.DownloadProgressState
import site.fenratix.app.ui.FenratixViewModel
import site.fenratix.app.ui.HistoryViewModel
import site.fenratix.app.ui.components.SectionTitle

/**
 * The running download with its live progress from [DownloadProgressState], then the finished
 * ones from the history.
 */
@Composable
fun DownloadsScreen(
    viewModel: FenratixViewModel,
    onBackToHome: () -> Unit,
    historyVm: HistoryViewModel = viewModel(factory = HistoryViewModel.Factory),
) {
    val s by viewModel.state.collectAsStateWithLifecycle()
    val active by DownloadProgressState.active.collectAsStateWithLifecycle()
    val status by DownloadProgressState.status.collectAsStateWithLifecycle()
    val done by historyVm.entries.collectAsStateWithLifecycle()
    // A terminal status no longer counts as running, even before the service calls finish().
    val running = active && status?.isTerminal != true
    if (!running && done.isEmpty()) {
        EmptyState(
            stringResource(R.string.downloads_empty),
            stringResource(R.string.downloads_empty_hint),
            onBackToHome,
        )
        return
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (running) {
            item { SectionTitle(stringResource(R.string.downloads_active)) }
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text(
                            s.metadata?.title ?: stringResource(R.string.progress_preparing),
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.height(10.dp))
                        val st = status
                        // No status yet: the job is being created, so the bar is indeterminate.
                        if (st == null) {
                            LinearProgressIndicator(Modifier.fillMaxWidth())
                        } else {
                            LinearProgressIndicator(
                                progress = { st.progress.coerceIn(0f, 100f) / 100f },
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Spacer(Modifier.height(8.dp))
                            ProgressStatsRows(st)
                        }
                    }
                }
            }
        }
        if (done.isNotEmpty()) {
            item { SectionTitle(stringResource(R.string.downloads_done)) }
            items(done, key = { it.id }) { entry -> HistoryEntryCard(entry, onDelete = null) }
        }
    }
}
