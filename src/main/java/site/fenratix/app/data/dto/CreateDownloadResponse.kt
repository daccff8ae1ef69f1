/*
 * Reply to a download request; success defaults false, and jobId, status and messages may be null.
 */
package site.fenratix.app.data.dto

data class CreateDownloadResponse(
    val success: Boolean = false,
    val jobId: String? = null,
    val status: String? = null,
    val message: String? = null,
    val error: String? = null
)
