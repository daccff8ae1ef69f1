/*
 * OkHttp interceptor that adds bearer auth to requests outside /api/mobile and retries at most
 * once on a 401. It has the manager ensure a usable token and buffers the body so it can be
 * resent. It then sends the authenticator's headers. On a 401 it passes the token it sent to the
 * manager's recovery, and only a different token leads to a second attempt.
 */
package site.fenratix.app.core.auth

import okhttp3.Interceptor
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import okio.ByteString

class MobileAuthInterceptor(
    private val manager: MobileAuthManager,
    private val authenticator: MobileAuthenticator,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Requests under this path prefix never call ensureAccessToken or get auth headers added.
        if (request.url.encodedPath.startsWith("/api/mobile")) {
            return chain.proceed(request)
        }
        manager.ensureAccessToken()

        val originalBody = request.body
        val cachedBody: ByteString? = if (originalBody == null || originalBody.contentLength() == 0L) {
            null
        } else {
            // The body is read once into bytes so the same content can be written again on the
            // retry.
            Buffer().also(originalBody::writeTo).readByteString()
        }

        fun build(headers: Map<String, String>) = request.newBuilder().apply {
            headers.forEach { (name, value) -> header(name, value) }
            if (cachedBody != null) {
                method(request.method, cachedBody.toRequestBody(originalBody?.contentType()))
            }
        }.build()

        val authHeaders = authenticator.headers()
        val sentAuth = authHeaders["Authorization"]?.removePrefix("Bearer ")?.trim()
        val attempt = build(authHeaders)
        val response = chain.proceed(attempt)
        if (response.code != 401) {
            return response
        }

        val fresh = manager.recoverFromUnauthorized(sentAuth)
        // Retrying with no token or the same token would repeat the 401, so the first response is
        // returned as is.
        return if (fresh == null || fresh == sentAuth) {
            response
        } else {
            response.close()
            chain.proceed(attempt.newBuilder().header("Authorization", "Bearer $fresh").build())
        }
    }
}
