package site.fenratix.app.core.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import site.fenratix.app.data.dto.AnalyzeResponse
import site.fenratix.app.data.dto.CreateDownloadRequest
import site.fenratix.app.data.dto.CreateDownloadResponse
import site.fenratix.app.data.dto.DownloadStatusResponse

/**
 * Endpoints Fenratix (chemins relatifs à l'URL de base de l'API).
 */
interface FenratixApiService {

    /** Analyse une URL avant téléchargement. */
    @POST("download/analyze")
    suspend fun analyze(@Body body: Map<String, String>): AnalyzeResponse

    /** Crée un téléchargement. */
    @POST("download")
    suspend fun createDownload(@Body body: CreateDownloadRequest): CreateDownloadResponse

    /** État d'un téléchargement. */
    @GET("download/status/{jobId}")
    suspend fun downloadStatus(@Path("jobId") jobId: String): DownloadStatusResponse

    /** Annule un téléchargement. */
    @POST("download/cancel/{jobId}")
    suspend fun cancelDownload(@Path("jobId") jobId: String): CreateDownloadResponse
}
