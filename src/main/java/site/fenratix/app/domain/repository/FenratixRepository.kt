/*
 * Declares the suspend operations for media jobs: analyze a URL into metadata, start a download
 * that yields a job id, then poll or cancel that job by id.
 */
package site.fenratix.app.domain.repository

import site.fenratix.app.data.repository.FenratixException
import site.fenratix.app.domain.model.DownloadStatus
import site.fenratix.app.domain.model.VideoMetadata

interface FenratixRepository {
    suspend fun analyze(url: String): VideoMetadata
    
    suspend fun createDownload(url: String, formatId: String, isAudioOnly: Boolean): String
    
    @Throws(FenratixException::class)
    suspend fun getDownloadStatus(jobId: String): DownloadStatus
    
    @Throws(FenratixException::class)
    suspend fun cancelDownload(jobId: String)
}
