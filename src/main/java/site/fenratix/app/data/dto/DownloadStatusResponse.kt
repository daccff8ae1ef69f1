/*
 * Holds a download job's status reply; each field defaults to false or null, so missing keys still
 * build an object that DtoMappers.mapStatus normalises.
 */
package site.fenratix.app.data.dto

data class DownloadStatusResponse(
    val success: Boolean = false,
    val status: String? = null,
    val progress: Double? = null,
    val speed: String? = null,
    val totalSize: String? = null,
    val eta: String? = null,
    val phase: String? = null,
    val jobId: String? = null,
    val downloadUrl: String? = null,
    val videoUrl: String? = null,
    val audioUrl: String? = null,
    val fileSize: Double? = null,
    val title: String? = null,
    val error: String? = null
)
