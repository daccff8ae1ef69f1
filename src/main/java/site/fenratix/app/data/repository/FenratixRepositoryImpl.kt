/*
 * Implements the repository on top of the API service. Every call runs inside fetch, which turns
 * failures into FenratixException with a code the UI can read. Each response is then checked for
 * its payload and mapped to domain types. A reply that arrives without its expected field becomes
 * a server error, carrying the server's error text or a French default.
 */
package site.fenratix.app.data.repository

import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import site.fenratix.app.core.network.FenratixApiService
import site.fenratix.app.data.dto.AnalyzeData
import site.fenratix.app.data.dto.CreateDownloadRequest
import site.fenratix.app.data.dto.DtoMappers
import site.fenratix.app.domain.model.DownloadStatus
import site.fenratix.app.domain.model.VideoMetadata
import site.fenratix.app.domain.repository.FenratixRepository

class FenratixRepositoryImpl(
    private val api: FenratixApiService,
) : FenratixRepository {

    override suspend fun analyze(url: String): VideoMetadata {
        val resp = fetch { api.analyze(mapOf("url" to url)) }
        // A successful HTTP reply can still lack data; the server's own error text, when present,
        // becomes the message.
        val data = resp.data ?: throw FenratixException(resp.error ?: "Analyse impossible.", "error_server")
        return data.toDomain(sourceUrl = url)
    }

    override suspend fun createDownload(url: String, formatId: String, isAudioOnly: Boolean): String {
        val resp = fetch { api.createDownload(CreateDownloadRequest(url, formatId, isAudioOnly)) }
        // This job id is the key later passed to getDownloadStatus and cancelDownload.
        return resp.jobId ?: throw FenratixException(resp.error ?: "Aucun identifiant de téléchargement.", "error_server")
    }

    override suspend fun getDownloadStatus(jobId: String): DownloadStatus =
        DtoMappers.mapStatus(fetch { api.downloadStatus(jobId) })

    override suspend fun cancelDownload(jobId: String) {
        // The response is discarded; only a thrown failure matters here.
        fetch { api.cancelDownload(jobId) }
    }

    /** Enveloppe les appels et traduit les erreurs HTTP en messages FR. */
    private inline fun <T> fetch(block: () -> T): T =
        try {
            block()
        } catch (e: HttpException) {
            // For example, 401 and 403 both give error_auth, while an unlisted code such as 500
            // gives "Erreur serveur." with error_server.
            throw when (e.code()) {
                400 -> FenratixException("Lien non valide ou non supporté.", "error_invalid_url")
                401, 403 -> FenratixException("Authentification mobile en préparation.", "error_auth")
                404 -> FenratixException("Téléchargement introuvable.", "error_server")
                422 -> FenratixException("Analyse impossible.", "error_server")
                else -> FenratixException("Erreur serveur.", "error_server")
            }
        } catch (e: FenratixException) {
            // Rethrown unchanged so the Throwable branch below does not relabel it as a network
            // error.
            throw e
        } catch (e: CancellationException) {
            // A cancelled call stays cancelled; it is no network error.
            throw e
        } catch (e: Throwable) {
            // Any other failure, such as an IOException, is reported as a network error and the
            // cause is not kept.
            throw FenratixException("Réseau indisponible.", "error_network")
        }
}

/**
 * Missing fields get fallbacks: url reverts to the analysed link, a null formats list becomes
 * empty, and formats that mapFormat returns null for are dropped.
 */
private fun AnalyzeData.toDomain(sourceUrl: String): VideoMetadata =
    VideoMetadata(
        id = id ?: "satub",
        url = url ?: sourceUrl,
        title = title ?: "FenraTix",
        durationSec = durationSec,
        thumbnailUrl = thumbnailUrl,
        uploader = uploader,
        platform = platform,
        formats = formats.orEmpty().mapNotNull(DtoMappers::mapFormat),
    )
