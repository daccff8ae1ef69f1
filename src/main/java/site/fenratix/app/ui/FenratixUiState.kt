/*
 * Holds one immutable snapshot of the screen: the entered URL, analysis progress and results split
 * into video and audio format lists, the chosen kind and format, download progress, completion and
 * an error message, all defaulting to idle.
 */
package site.fenratix.app.ui

import site.fenratix.app.domain.model.FormatOption
import site.fenratix.app.domain.model.MediaKind
import site.fenratix.app.domain.model.VideoMetadata

data class FenratixUiState(
    val url: String = "",
    val isAnalyzing: Boolean = false,
    val analysisId: Int = 0,
    val metadata: VideoMetadata? = null,
    val videoFormats: List<FormatOption> = emptyList<FormatOption>(),
    val audioFormats: List<FormatOption> = emptyList<FormatOption>(),
    val selectedKind: MediaKind = MediaKind.VIDEO,
    val selectedFormat: FormatOption? = null,
    val downloading: Boolean = false,
    val completed: CompletedInfo? = null,
    val error: String? = null,
)
