/*
 * Shows the progress of a running download from the shared DownloadProgressState.status flow, not
 * from the view model's state. While the status is null, only a small spinner appears. Once a
 * status arrives, the screen shows either an indeterminate spinner or a percentage ring, then a
 * title and the stats rows. The cancel button and the background hint sit outside that branch, so
 * they show in both cases.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import site.fenratix.app.R
import site.fenratix.app.download.DownloadProgressState
import site.fenratix.app.ui.FenratixViewModel
import site.fenratix.app.ui.components.CircularProgressGlow
import site.fenratix.app.ui.components.FenratixOutlinedButton

@Composable
fun DownloadProgressScreen(vm: FenratixViewModel) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates pause while the screen is in the background.
    val status by DownloadProgressState.status.collectAsStateWithLifecycle()
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The value is copied into a local val because a delegated property cannot be smart-cast
        // to non-null.
        val s = status
        if (s == null) {
            Spacer(Modifier.height(24.dp))
            androidx.compose.material3.CircularProgressIndicator(Modifier.size(52.dp))
        } else {
            // Indeterminate spinner while saving locally with an unknown total size
            when {
                // The title below still follows isSavingLocally alone, so a local save with a
                // known total shows the ring with the saving title.
                s.isSavingLocally && s.totalBytes == null ->
                    androidx.compose.material3.CircularProgressIndicator(Modifier.size(140.dp))
                else -> {
                    // progress is treated as a percentage and clamped before scaling to 0..1: 57.5
                    // gives 0.575, 130 gives 1.0 and -5 gives 0.
                    CircularProgressGlow(
                        progress = s.progress.coerceIn(0f, 100f) / 100f,
                        size = 160.dp,
                    )
                }
            }

            Spacer(Modifier.height(24.dp))
            Text(
                stringResource(
                    if (s.isSavingLocally) R.string.progress_saving else R.string.progress_state,
                ),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(28.dp))
            // The whole non-null status is passed on, so the rows always match the ring and title
            // above them.
            ProgressStatsRows(s)
        }

        Spacer(Modifier.height(32.dp))
        // The cancel button lies outside the null check, so a download can be cancelled before its
        // first status arrives.
        FenratixOutlinedButton(
            text = stringResource(R.string.progress_cancel),
            onClick = vm::cancelDownload,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(20.dp))
        Text(
            stringResource(R.string.progress_background_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
}
