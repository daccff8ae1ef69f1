/*
 * Runs FenratixRepositoryImpl over an anonymous FenratixApiService whose every method returns, or
 * throws, whatever one lambda produces. errorOf runs a suspending call with runBlocking and turns
 * a FenratixException into its code and message, or into null when nothing is thrown, so each case
 * reads as a single equality. The cases cover HTTP statuses and other exceptions mapped to error
 * keys, cancellation passing through, and replies with no data or missing fields becoming errors
 * or defaults.
 */
package site.fenratix.app.data

import com.google.gson.JsonSyntaxException
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import site.fenratix.app.core.network.FenratixApiService
import site.fenratix.app.data.dto.AnalyzeData
import site.fenratix.app.data.dto.AnalyzeResponse
import site.fenratix.app.data.dto.CreateDownloadRequest
import site.fenratix.app.data.dto.CreateDownloadResponse
import site.fenratix.app.data.dto.DownloadStatusResponse
import site.fenratix.app.data.dto.FormatDto
import site.fenratix.app.data.repository.FenratixException
import site.fenratix.app.data.repository.FenratixRepositoryImpl

class FenratixRepositoryImplTest {
    /** An API whose every call gives [reply] (or throws it). */
    private fun repository(reply: () -> Any) = FenratixRepositoryImpl(object : FenratixApiService {
        // Each override casts the shared reply, so a test must return the response type of the
        // method it calls.
        override suspend fun analyze(body: Map<String, String>) = reply() as AnalyzeResponse
        override suspend fun createDownload(body: CreateDownloadRequest) = reply() as CreateDownloadResponse
        override suspend fun downloadStatus(jobId: String) = reply() as DownloadStatusResponse
        override suspend fun cancelDownload(jobId: String) = reply() as CreateDownloadResponse
    })

    private fun failing(e: Throwable) = repository { throw e }

    /**
     * Other exception types are not caught here; they propagate and fail the test.
     */
    private fun errorOf(block: suspend () -> Unit): Pair<String, String?>? =
        try { runBlocking { block() }; null } catch (e: FenratixException) { e.code to e.message }

    @Test
    fun failuresMapToErrorKeys() {
        // 400 maps to the invalid-url key, 401 and 403 map to the auth key, and every other listed
        // status maps to the server key.
        val http = mapOf(400 to "error_invalid_url", 401 to "error_auth", 403 to "error_auth",
            404 to "error_server", 422 to "error_server", 500 to "error_server", 503 to "error_server")
        for ((code, key) in http) {
            // Response.error builds a failed retrofit response with only this status and an empty
            // JSON body.
            val e = HttpException(Response.error<Any>(code, "{}".toResponseBody()))
            assertEquals("HTTP $code", key, errorOf { failing(e).analyze("u") }?.first)
        }
        // Anything else, with or without a response, is the network; the repository's own errors pass through.
        assertEquals("error_network", errorOf { failing(IOException()).getDownloadStatus("j") }?.first)
        // A JSON parse failure is also reported as a network error.
        assertEquals("error_network", errorOf { failing(JsonSyntaxException("x")).cancelDownload("j") }?.first)
        // A FenratixException thrown by the API keeps its own code instead of being remapped.
        assertEquals("error_file", errorOf { failing(FenratixException("m", "error_file")).createDownload("u", "f", false) }?.first)
        // A call cancelled in flight stays a cancellation.
        assertThrows(CancellationException::class.java) { runBlocking { failing(CancellationException()).analyze("u") } }
    }

    @Test
    fun repliesWithoutDataAreServerErrorsAndMissingFieldsGetDefaults() {
        // A reply with an error and no data becomes error_server, with the server's text as the
        // message.
        assertEquals("error_server" to "boom", errorOf { repository { AnalyzeResponse(error = "boom") }.analyze("u") })
        assertEquals("error_server", errorOf { repository { CreateDownloadResponse(success = true) }.createDownload("u", "f", true) }?.first)
        val data = AnalyzeData(formats = listOf(FormatDto(), FormatDto(formatId = "a", hasAudio = true)))
        // The url falls back to the analysed link and the title to FenraTix. The empty FormatDto
        // is dropped because it has no formatId.
        val meta = runBlocking { repository { AnalyzeResponse(true, data) }.analyze("https://x.example/v") }
        assertEquals("https://x.example/v", meta.url)
        assertEquals("FenraTix", meta.title)
        assertEquals(listOf("a"), meta.formats.map { it.id })
        // A missing formats list gives an empty list.
        assertEquals(emptyList<Any>(), runBlocking { repository { AnalyzeResponse(true, AnalyzeData()) }.analyze("u") }.formats)
    }
}
