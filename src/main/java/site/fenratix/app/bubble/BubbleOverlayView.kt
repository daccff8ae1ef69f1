/*
 * Draws the floating bubble overlay in Compose: a round tappable bubble and, when the observed
 * state asks for it, either a link panel or a download progress panel above it. BubbleOverlayView
 * collects the BubbleUiState flow and picks a panel from its mode. LinkPanel and ProgressPanel
 * both wrap their bodies in PanelCard, which adds the shared header. Each user action is passed up
 * through a callback parameter, so these functions keep no state of their own beyond what Compose
 * remembers. The progress panel reads status strings and byte counts from the state and formats
 * them through TransferMetrics.
 */
package site.fenratix.app.bubble

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.StateFlow
import site.fenratix.app.R
import site.fenratix.app.core.bubble.DetectedLink
import site.fenratix.app.download.TransferMetrics
import site.fenratix.app.ui.theme.FenratixTheme
import site.fenratix.app.ui.theme.FenratixPrimaryGradient

/**
 * Size of the circular bubble in dp, used as the fixed size of BubbleDraggable's box.
 */
private const val BUBBLE_DP = 68
private const val TAP_SLOP_PX = 48f

/**
 * Material 3 Compose view hierarchy for the floating bubble and its expandable panel.
 */
@Composable
internal fun BubbleOverlayView(
    state: StateFlow<BubbleUiState>,
    onBubbleTap: () -> Unit,
    onClosePanel: () -> Unit,
    onDownload: (DetectedLink) -> Unit,
    onCheckClipboard: () -> Unit,
    onHide: () -> Unit,
    onOk: () -> Unit,
) {
    // Subscribes to the flow while this composable is in the composition; each new BubbleUiState
    // that is emitted recomposes the tree below with the latest value.
    val ui by state.collectAsState()
    FenratixTheme {
        Surface(color = Color.Transparent) {
            // End alignment keeps the 300 dp panel flush with the right edge of the bubble.
            // Because the panel is emitted first in the column, it sits above the bubble.
            Column(
                horizontalAlignment = Alignment.End,
                modifier = Modifier.padding(4.dp),
            ) {
                // In BUBBLE mode only the bubble is drawn. The 10 dp spacer is added only when a
                // panel is present, so the lone bubble gets no extra gap.
                if (ui.mode != BubbleMode.BUBBLE) {
                    when (ui.mode) {
                        BubbleMode.PANEL -> LinkPanel(
                            state = ui,
                            onClosePanel = onClosePanel,
                            onDownload = onDownload,
                            onCheckClipboard = onCheckClipboard,
                        )
                        BubbleMode.PROGRESS -> ProgressPanel(
                            state = ui,
                            onHide = onHide,
                            onOk = onOk,
                        )
                        // Already excluded by the check above; this arm is listed so every mode
                        // has an arm in the when.
                        BubbleMode.BUBBLE -> Unit
                    }
                    Spacer(Modifier.height(10.dp))
                }
                // The bubble is composed in every mode, so it stays on screen while a panel is
                // open.
                BubbleDraggable(onBubbleTap = onBubbleTap)
            }
        }
    }
}

/**
 * Fixed-size circular bubble filled with a three-colour linear gradient and the launcher
 * foreground image. A tap anywhere in its box calls onBubbleTap, and taps are the only gestures
 * detected in this modifier chain.
 */
@Composable
internal fun BubbleDraggable(onBubbleTap: () -> Unit) {
    Box(
        modifier = Modifier
            .size(BUBBLE_DP.dp)
            .pointerInput(Unit) {
                // The pointerInput block is keyed on Unit, so the tap detector is set up once and
                // is not restarted when this composable recomposes.
                detectTapGestures(
                    onTap = { onBubbleTap() },
                )
            }
            .background(
                brush = Brush.linearGradient(
                    listOf(
                        Color(0xFF2563EB),
                        Color(0xFF7C3AED),
                        Color(0xFFEC4899),
                    ),
                ),
                shape = CircleShape,
            ),
    ) {
        // The image fills the width inside 10 dp of padding on each side, which leaves a ring of
        // the gradient visible around it within the 68 dp circle.
        Image(
            painter = painterResource(R.drawable.ic_launcher_foreground),
            contentDescription = "FenraTix",
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
        )
    }
}

/**
 * Shared frame for both panels. It is a 300 dp wide rounded card with elevation, holding a header
 * row with the app icon and app name, then the caller's content below a 12 dp gap.
 */
@Composable
private fun PanelCard(content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier
            .width(300.dp)
            .padding(horizontal = 0.dp, vertical = 4.dp),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 6.dp,
        shadowElevation = 10.dp,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.ic_launcher_foreground),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                )
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the app name the rest of the row width after the icon and
                // spacer.
                Text(
                    text = stringResource(R.string.app_name),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(12.dp))
            // The content runs inside this Column, so a caller's successive Text and Spacer calls
            // stack vertically.
            content()
        }
    }
}

/**
 * Chooses one of three bodies in priority order. A spinner shows while checking, even if a link is
 * also set. Otherwise the detected link is shown with download and close actions, or, with no
 * link, a message and a clipboard-check button.
 */
@Composable
internal fun LinkPanel(
    state: BubbleUiState,
    onClosePanel: () -> Unit,
    onDownload: (DetectedLink) -> Unit,
    onCheckClipboard: () -> Unit,
) {
    PanelCard {
        when {
            state.checking -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(10.dp))
                    Text(
                        stringResource(R.string.bubble_checking),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // Reached only when checking is false. Here state.link is non-null, which lets it be
            // passed straight to onDownload below.
            state.link != null -> {
                Text(
                    "\uD83D\uDD17 ${stringResource(R.string.bubble_link_detected)}",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Spacer(Modifier.height(6.dp))
                Text(state.link.platform, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.height(2.dp))
                // The URL is capped at two lines and ends in an ellipsis, so a long link cannot
                // stretch the card.
                Text(
                    state.link.url,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(12.dp))
                // Passes the DetectedLink shown here to the caller; the panel itself starts
                // nothing.
                GradientButton(
                    text = stringResource(R.string.bubble_open_download),
                    onClick = { onDownload(state.link) },
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(onClick = onClosePanel) {
                        Text(stringResource(R.string.close))
                    }
                }
            }
            else -> {
                Text(
                    stringResource(R.string.bubble_no_link),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    stringResource(R.string.bubble_no_link_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(10.dp))
                // Asks the caller to check the clipboard. Any outcome appears in this panel only
                // when the caller emits a new state through the flow.
                Button(
                    onClick = onCheckClipboard,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.bubble_check_clipboard))
                }
            }
        }
    }
}

/**
 * Renders the download according to the downloadStatus string. "completed" and "failed" get a
 * final message and an OK button. "analyzing" and every other value show live progress with Hide
 * buttons.
 */
@Composable
internal fun ProgressPanel(
    state: BubbleUiState,
    onHide: () -> Unit,
    onOk: () -> Unit,
) {
    // Title mapping: "failed", "completed" and "analyzing" each get their own string. Any status
    // not listed falls through to the downloading title.
    val title = when (state.downloadStatus) {
        "failed" -> stringResource(R.string.bubble_failed_title)
        "completed" -> stringResource(R.string.bubble_done_title)
        "analyzing" -> stringResource(R.string.bubble_analyzing)
        else -> stringResource(R.string.bubble_downloading)
    }
    PanelCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                title,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // Hide is offered in the header only while the status is neither completed nor failed.
            // Finished states use the OK button instead.
            if (state.downloadStatus != "completed" && state.downloadStatus != "failed") {
                IconButton(onClick = onHide) {
                    Text(stringResource(R.string.bubble_hide), style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        Spacer(Modifier.height(10.dp))

        when (state.downloadStatus) {
            "completed" -> {
                Text(
                    stringResource(R.string.bubble_done_subtitle),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(16.dp))
                Button(onClick = onOk, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary), modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.ok))
                }
            }
            "failed" -> {
                Text(
                    state.error ?: stringResource(R.string.error_generic),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(16.dp))
                Button(onClick = onOk, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary), modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.ok))
                }
            }
            else -> {
                // The value is clamped to 0–100 and then truncated by toInt. For example, 37.9
                // shows as 37%, 142.7 as 100%, and -5 as 0%.
                val progress = state.downloadPercent.coerceIn(0f, 100f)
                Text("${progress.toInt()}%", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(6.dp))
                // A determinate bar is drawn only when totalBytes is known. Otherwise the
                // indeterminate, animated bar is shown.
                if (state.totalBytes != null) {
                    // Applies the same clamp as above and divides by 100, so 37.9 becomes 0.379.
                    // The lambda form lets the indicator read the value when it draws, and keying
                    // remember on state rebuilds the lambda whenever a new state arrives.
                    val ratio = remember(state) { { state.downloadPercent.coerceIn(0f, 100f) / 100f } }
                    LinearProgressIndicator(
                        progress = ratio,
                        modifier = Modifier.fillMaxWidth().height(10.dp),
                        color = MaterialTheme.colorScheme.primary,
                        trackColor = MaterialTheme.colorScheme.surfaceVariant,
                    )
                } else {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth().height(10.dp))
                }
                Spacer(Modifier.height(12.dp))
                val downloadedLabel = TransferMetrics.formatBytes(state.downloadedBytes)
                // With a known total the line reads downloaded / total, both formatted by
                // TransferMetrics. Without a total, only the downloaded amount is shown.
                val totalLine = state.totalBytes?.let { total ->
                    "$downloadedLabel / ${TransferMetrics.formatBytes(total)}"
                } ?: downloadedLabel
                ProgressLine(stringResource(R.string.progress_downloaded), totalLine)
                // Speed is converted to Double for the formatter. A null speed stays null through
                // the safe call.
                ProgressLine(stringResource(R.string.progress_speed), TransferMetrics.formatSpeed(state.speedBytesPerSecond?.toDouble()))
                ProgressLine(
                    stringResource(R.string.progress_eta),
                    if (state.totalBytes != null) TransferMetrics.formatEta(state.etaSeconds) else "—",
                )
                Spacer(Modifier.height(12.dp))
                // A second Hide action at the bottom of the in-progress body, calling the same
                // onHide as the header button.
                Button(
                    onClick = onHide,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.bubble_hide)) }
            }
        }
    }
}

/**
 * One label/value row. SpaceBetween pushes the label to the left edge and the value to the right
 * edge.
 */
@Composable
private fun ProgressLine(label: String, value: String) {
    Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(value, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Full-width button whose own container colour is transparent, so the rounded
 * FenratixPrimaryGradient box inside supplies the visible fill. The bold text is centred in that
 * box.
 */
@Composable
private fun GradientButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(FenratixPrimaryGradient, shape = RoundedCornerShape(12.dp))
                .padding(horizontal = 0.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text,
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp,
            )
        }
    }
}
