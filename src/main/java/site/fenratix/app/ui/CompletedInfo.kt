package site.fenratix.app.ui

/** Metadata of a completed download. */
data class CompletedInfo(
    val title: String,
    val fileName: String,
    val totalSize: String?,
    val isAudio: Boolean,
    val thumbnailUrl: String?,
    val localUri: String?,
)
