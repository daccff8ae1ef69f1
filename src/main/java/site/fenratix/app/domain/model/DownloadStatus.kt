/*
 * Holds one snapshot of a download job's state; the boolean properties map the raw status and
 * phase strings onto categories by exact, case-sensitive match.
 */
package site.fenratix.app.domain.model

data class DownloadStatus(
    val jobId: String,
    val status: String,
    val progress: Float,
    val speed: String?,
    val totalSize: String?,
    val eta: String?,
    val phase: String?,
    val downloadUrl: String?,
    val error: String?,
    val bytesDownloaded: Long? = null,
    val totalBytes: Long? = null,
    val speedBytesPerSecond: Long? = null,
    val etaSeconds: Long? = null,
) {
    val isCompleted: Boolean get() = status == "completed" || status == "success" || status == "done"
    val isFailed: Boolean get() = status == "failed" || status == "error"
    val isCancelled: Boolean get() = status == "cancelled"
    /**
     * Completed, failed and cancelled are terminal; any other status, including an unknown string,
     * is not.
     */
    val isTerminal: Boolean get() = isCompleted || isFailed || isCancelled
    val isSavingLocally: Boolean get() = phase == "saving"
}
