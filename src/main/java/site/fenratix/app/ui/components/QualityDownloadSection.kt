package site.fenratix.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import site.fenratix.app.R
import site.fenratix.app.ads.startio.StartIoDownloadAdEvent
import site.fenratix.app.ads.startio.StartIoDownloadAdFlow
import site.fenratix.app.ads.startio.StartIoDownloadAdGate
import site.fenratix.app.ads.startio.StartIoDownloadAdOutcome
import site.fenratix.app.ads.startio.StartIoDownloadAdState
import site.fenratix.app.core.prefs.AppPrefs
import site.fenratix.app.domain.FormatPicker
import site.fenratix.app.domain.model.MediaKind
import site.fenratix.app.download.TransferMetrics
import site.fenratix.app.ui.FenratixViewModel

/**
 * Video/audio tabs, the quality choice and the Start button. With [onAllFormats] set (video info), only
 * the selected quality is shown with a link to the full list; without it (format screen), every
 * format of the tab is listed. Start goes through the before-download ad gate first.
 */
@Composable
fun QualityDownloadSection(
    vm: FenratixViewModel,
    onAllFormats: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val adState by StartIoDownloadAdGate.state.collectAsStateWithLifecycle()
    val defaultQuality by AppPrefs.defaultQuality.collectAsStateWithLifecycle()
    val context = LocalContext.current
    var adUnavailable by remember { mutableStateOf(false) }
    // Leaving the screen stops a pending ad wait, so a late outcome cannot start a download.
    DisposableEffect(Unit) {
        onDispose {
            StartIoDownloadAdFlow.cancel()
            StartIoDownloadAdGate.reset()
        }
    }

    val formats = QualitySelectorPolicy.formatsFor(state.selectedKind, state.videoFormats, state.audioFormats)
    // The format the view model picks by default for this tab, marked "Auto" in the labels.
    val autoId = if (state.selectedKind == MediaKind.VIDEO) {
        (FormatPicker.defaultSelection(formats, defaultQuality) ?: formats.firstOrNull())?.id
    } else {
        formats.firstOrNull()?.id
    }
    val autoPrefix = stringResource(R.string.format_auto)
    val noneLabel = stringResource(R.string.format_none)
    val selected = state.selectedFormat

    Column(modifier) {
        SectionTitle(stringResource(R.string.format_quality_label))
        Spacer(Modifier.height(8.dp))
        TabRow(
            selectedTabIndex = if (state.selectedKind == MediaKind.VIDEO) 0 else 1,
            containerColor = Color.Transparent,
        ) {
            Tab(
                selected = state.selectedKind == MediaKind.VIDEO,
                onClick = { vm.selectKind(MediaKind.VIDEO) },
                text = { Text(stringResource(R.string.format_tab_video)) },
            )
            Tab(
                selected = state.selectedKind == MediaKind.AUDIO,
                onClick = { vm.selectKind(MediaKind.AUDIO) },
                text = { Text(stringResource(R.string.format_tab_audio)) },
            )
        }
        Spacer(Modifier.height(12.dp))
        if (formats.isEmpty()) {
            Text(stringResource(R.string.format_quality_none), color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else if (onAllFormats != null) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.format_selected_label), color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(
                    QualitySelectorPolicy.rowLabel(
                        selected?.displayLabel,
                        QualitySelectorPolicy.isAutoSelected(selected?.id, autoId),
                        autoPrefix,
                        noneLabel,
                    ),
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = onAllFormats) { Text(stringResource(R.string.format_all_formats)) }
            }
        } else {
            formats.forEach { format ->
                val isSelected = format.id == selected?.id
                Row(
                    Modifier
                        .fillMaxWidth()
                        .selectable(isSelected, role = Role.RadioButton) { vm.selectFormat(format) }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = isSelected, onClick = null)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        QualitySelectorPolicy.rowLabel(
                            format.displayLabel,
                            QualitySelectorPolicy.isAutoSelected(format.id, autoId),
                            autoPrefix,
                            noneLabel,
                        ),
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        modifier = Modifier.weight(1f),
                    )
                    if (format.recommended) {
                        Text(
                            stringResource(R.string.format_recommended),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(end = 8.dp),
                        )
                    }
                    Text(
                        "${format.ext.uppercase()} · ${TransferMetrics.formatBytes(format.sizeBytes)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        val adText = when {
            adState == StartIoDownloadAdState.REQUESTING_AD -> R.string.format_ad_loading
            adState == StartIoDownloadAdState.SHOWING_AD -> R.string.format_ad_showing
            adUnavailable -> R.string.format_ad_unavailable
            else -> null
        }
        if (adText != null) {
            Text(
                stringResource(adText),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }
        FenratixButton(
            text = stringResource(R.string.format_start),
            onClick = {
                // The tap moves the gate to REQUESTING_AD, where the flow's events apply; a tap
                // while a flow is already running is ignored by the gate.
                if (StartIoDownloadAdGate.onUserTap()) {
                    adUnavailable = false
                    StartIoDownloadAdFlow.start(context) { outcome ->
                        adUnavailable = outcome == StartIoDownloadAdOutcome.UNAVAILABLE
                        // Ad closed or fallback unlocks the gate once; a late outcome after a
                        // reset finds it IDLE and starts nothing.
                        if (StartIoDownloadAdGate.isDownloadAllowed()) {
                            StartIoDownloadAdGate.apply(StartIoDownloadAdEvent.DOWNLOAD_STARTED)
                            vm.startDownload()
                        }
                        // Back to IDLE, so Start works again if the job could not be created.
                        StartIoDownloadAdGate.reset()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = selected != null && !state.downloading && adState == StartIoDownloadAdState.IDLE,
        )
    }
}
