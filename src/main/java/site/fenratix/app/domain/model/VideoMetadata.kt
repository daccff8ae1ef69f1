/*
 * Value record pairing an item's id, URL and title with nullable duration, thumbnail, uploader and
 * platform, plus its list of FormatOption choices.
 */
package site.fenratix.app.domain.model

data class VideoMetadata(
    val id: String,
    val url: String,
    val title: String,
    val durationSec: Long?,
    val thumbnailUrl: String?,
    val uploader: String?,
    val platform: String?,
    val formats: List<FormatOption>
)
