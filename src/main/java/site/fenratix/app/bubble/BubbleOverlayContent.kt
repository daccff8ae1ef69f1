package site.fenratix.app.bubble

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import site.fenratix.app.core.bubble.DetectedLink

/**
 * Overlay content for the current [BubbleMode]: the draggable bubble, the
 * download progress panel or the link panel, re-rendered from [ui].
 */
@Composable
internal fun BubbleOverlayContent(
    onBubbleTap: () -> Unit,
    onHide: () -> Unit,
    onOk: () -> Unit,
    onClosePanel: () -> Unit,
    onDownload: (DetectedLink) -> Unit,
    onCheckClipboard: () -> Unit,
    ui: State<BubbleUiState>,
) {
    // Reading ui.value here ties recomposition to the state, so any change to mode or any other
    // field re-renders the matching content.
    when (ui.value.mode) {
        BubbleMode.BUBBLE -> BubbleDraggable(onBubbleTap)
        BubbleMode.PROGRESS -> ProgressPanel(
            ui.value,
            onHide,
            onOk,
        )
        BubbleMode.PANEL -> LinkPanel(
            ui.value,
            onClosePanel,
            onDownload,
            onCheckClipboard,
        )
    }
}
