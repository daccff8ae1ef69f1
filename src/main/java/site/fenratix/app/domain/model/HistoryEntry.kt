/*
 * Value record of one history item: title and source URL, file name, audio flag, and nullable
 * thumbnail, size and local URI.
 */
package site.fenratix.app.domain.model

data class HistoryEntry(
    val id: String,
    val title: String,
    val url: String,
    val thumbnailUrl: String?,
    val isAudio: Boolean,
    val fileName: String,
    val sizeBytes: Long?,
    val dateMillis: Long,
    val localUri: String?
)
