/*
 * Carries metadata and formats for one analyzed media URL; every field defaults to null, so
 * callers must handle absence.
 */
package site.fenratix.app.data.dto

data class AnalyzeData(
    val id: String? = null,
    val url: String? = null,
    val title: String? = null,
    val durationSec: Long? = null,
    val thumbnailUrl: String? = null,
    val uploader: String? = null,
    val platform: String? = null,
    val viewCount: Long? = null,
    val formats: List<FormatDto>? = null
)
