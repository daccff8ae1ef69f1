package site.fenratix.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import site.fenratix.app.R
import site.fenratix.app.domain.model.VideoMetadata

/** Thumbnail, title, author, duration and platform of an analysed video. */
@Composable
fun VideoInfoCard(metadata: VideoMetadata, modifier: Modifier = Modifier) {
    FenratixCard(modifier) {
        FenratixAsyncImage(
            model = metadata.thumbnailUrl,
            assetPath = null,
            platform = metadata.platform,
            contentDescription = metadata.title,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(ThumbnailRatio.resolve(metadata.platform, null, null)),
        )
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                metadata.title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A missing author or duration shows a dash.
            InfoLine(stringResource(R.string.videoinfo_author), metadata.uploader ?: "—")
            InfoLine(stringResource(R.string.videoinfo_duration), formatDuration(metadata.durationSec))
            InfoLine(
                stringResource(R.string.analyze_platform),
                metadata.platform ?: stringResource(R.string.platform_unknown),
            )
        }
    }
}

@Composable
private fun InfoLine(label: String, value: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/** 75 gives "1:15" and 3725 gives "1:02:05"; null or negative gives a dash. */
private fun formatDuration(seconds: Long?): String {
    if (seconds == null || seconds < 0) return "—"
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
