/*
 * Renders a download's progress as rows of labels and values. ProgressStatsRows chooses between
 * raw byte figures formatted through TransferMetrics and text already prepared on DownloadStatus,
 * and StatLine draws each row.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import site.fenratix.app.R
import site.fenratix.app.domain.model.DownloadStatus
import site.fenratix.app.download.TransferMetrics

@Composable
fun ProgressStatsRows(status: DownloadStatus) {
    // Byte-level metrics are shown only while saving locally with a known speed
    val transfer = status.isSavingLocally && status.speedBytesPerSecond != null
    if (transfer) {
        // A local copy lets the null checks below and the formatting calls they guard use the same
        // value.
        val total = status.totalBytes
        StatLine(
            stringResource(R.string.progress_speed),
            TransferMetrics.formatSpeed(status.speedBytesPerSecond?.toDouble())
        )
        StatLine(
            stringResource(R.string.progress_total),
            total?.let { TransferMetrics.formatBytes(it) } ?: stringResource(R.string.progress_size_unknown)
        )
        StatLine(
            stringResource(R.string.progress_downloaded),
            buildString {
                append(TransferMetrics.formatBytes(status.bytesDownloaded))
                if (total != null) {
                    append(" / ")
                    append(TransferMetrics.formatBytes(total))
                }
            }
        )
        // A dash replaces the ETA when the total size is unknown.
        StatLine(
            stringResource(R.string.progress_eta),
            if (total != null) TransferMetrics.formatEta(status.etaSeconds) else "—"
        )
    } else {
        // This branch shows the prepared strings, with a dash for any that is null, and has no
        // downloaded row, so it draws three rows instead of four.
        StatLine(stringResource(R.string.progress_speed), status.speed ?: "—")
        StatLine(stringResource(R.string.progress_total), status.totalSize ?: "—")
        StatLine(stringResource(R.string.progress_eta), status.eta ?: "—")
    }
}

@Composable
private fun StatLine(
    label: String,
    value: String
) {
    // SpaceBetween pins the label to the left edge and the value to the right, and Top alignment
    // keeps the two lines' tops level if either wraps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            fontSize = 14.sp
        )
    }
}
