/*
 * Sends JSON POST requests to the mobile auth endpoints under the base URL and turns their replies
 * into a MobileSession or a MobileAuthHttpException. Each public method serializes a request DTO
 * and passes it to execute, which runs the call synchronously. The auth and refresh replies go
 * through parseSession, which closes the response and checks both the HTTP status and the
 * envelope's success flag.
 */
package site.fenratix.app.core.auth

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import site.fenratix.app.data.dto.MobileAuthRequest
import site.fenratix.app.data.dto.MobileAuthResponse
import site.fenratix.app.data.dto.MobileRefreshRequest

/** Transport over OkHttp for the mobile auth endpoints. */
internal class OkHttpMobileAuthTransport(
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val appId: String,
) : MobileAuthTransport {

    private val gson = Gson()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * The configured appId is sent with every session request alongside the caller's device hash.
     */
    override fun requestSession(deviceIdHash: String): MobileSession {
        val body = gson.toJson(MobileAuthRequest(appId = appId, deviceIdHash = deviceIdHash))
            .toRequestBody(jsonType)
        return parseSession(execute("mobile/auth", body))
    }

    override fun refreshSession(refreshToken: String): MobileSession {
        val body = gson.toJson(MobileRefreshRequest(refreshToken = refreshToken))
            .toRequestBody(jsonType)
        return parseSession(execute("mobile/refresh", body))
    }

    /**
     * Revoke reuses the refresh request body and checks only the HTTP status; the response body is
     * never parsed.
     */
    override fun revokeSession(refreshToken: String) {
        val body = gson.toJson(MobileRefreshRequest(refreshToken = refreshToken))
            .toRequestBody(jsonType)
        val response = execute("mobile/revoke", body)
        response.use {
            if (!response.isSuccessful) {
                throw MobileAuthHttpException(response.code, "Revoke failed (HTTP ${response.code})")
            }
        }
    }

    private fun execute(relativePath: String, body: RequestBody): Response {
        val root = baseUrl.trimEnd(*charArrayOf())
        val request = Request.Builder()
            .url("$root/$relativePath")
            .post(body)
            .build()
        // Blocks the calling thread, and the caller owns the returned Response and must close it,
        // as both callers do through use.
        return client.newCall(request).execute()
    }

    private fun parseSession(response: Response): MobileSession {
        response.use {
            val text = response.body?.string()
            // The body is read before the status check, so a failed call still consumes and closes
            // the body before throwing.
            if (!response.isSuccessful || text == null) {
                throw MobileAuthHttpException(response.code, "Auth failed (HTTP ${response.code})")
            }
            val envelope = gson.fromJson(text, MobileAuthResponse::class.java)
            val session = envelope.data?.toSession()
            // A 2xx reply with success false or no session data still throws, carrying that 2xx
            // code.
            if (!envelope.success || session == null) {
                throw MobileAuthHttpException(response.code, "Auth failed: missing session data")
            }
            return session
        }
    }
}
