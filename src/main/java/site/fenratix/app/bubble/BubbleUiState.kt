package site.fenratix.app.bubble

import site.fenratix.app.core.bubble.DetectedLink

/** Everything the overlay needs to render. */
internal data class BubbleUiState(
    val mode: BubbleMode = BubbleMode.BUBBLE,
    val link: DetectedLink? = null,
    val clipboardEmpty: Boolean = false,
    val checking: Boolean = false,
    val downloadActive: Boolean = false,
    val downloadStatus: String? = null,
    val downloadPercent: Float = 0f,
    val downloadedBytes: Long? = null,
    val totalBytes: Long? = null,
    val speedBytesPerSecond: Long? = null,
    val etaSeconds: Long? = null,
    val error: String? = null,
)
