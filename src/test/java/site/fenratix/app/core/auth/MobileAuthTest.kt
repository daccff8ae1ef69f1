/*
 * Drives MobileAuthManager and MobileAuthInterceptor against an in-memory SessionStore and a
 * scripted MobileAuthTransport that records every call. One transport instance is shared by all
 * managers in a test, so its counter keeps rising and token names such as ref1, new2 and new3
 * encode the order of successful calls. Its calls list also accumulates across managers, which is
 * why later assertions still list earlier calls. Setting refreshWorks or authWorks to false makes
 * that path throw MobileAuthHttpException for the rest of the test.
 */
package site.fenratix.app.core.auth

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** MobileAuthManager's session paths and MobileAuthInterceptor's single retry, over fakes. */
class MobileAuthTest {
    /**
     * The session expires ttlMs from now, one hour by default, and its refresh token is the access
     * token prefixed with r-, as the recorded refresh calls show.
     */
    private fun session(token: String, ttlMs: Long = 3_600_000) =
        MobileSession(token, "r-$token", System.currentTimeMillis() + ttlMs, null, "free")

    private class Store(var session: MobileSession?) : SessionStore {
        override fun load() = session
        override fun save(session: MobileSession) { this.session = session }
        override fun clear() { session = null }
    }

    private inner class Transport : MobileAuthTransport {
        val calls = mutableListOf<String>()
        var refreshWorks = true
        var authWorks = true
        /**
         * Shared by both issuing methods and incremented only after the failure check, so a
         * failing call does not use up a number.
         */
        private var n = 0
        override fun requestSession(deviceIdHash: String): MobileSession {
            calls += "auth:$deviceIdHash"
            if (!authWorks) throw MobileAuthHttpException(500, "down")
            return session("new${++n}")
        }
        override fun refreshSession(refreshToken: String): MobileSession {
            calls += "refresh:$refreshToken"
            if (!refreshWorks) throw MobileAuthHttpException(401, "spent")
            return session("ref${++n}")
        }
        override fun revokeSession(refreshToken: String) { calls += "revoke:$refreshToken" }
    }

    private val transport = Transport()
    /**
     * Every manager gets the fixed device hash "hash", so each bootstrap is recorded as auth:hash.
     */
    private fun manager(store: SessionStore) = MobileAuthManager(store, transport) { "hash" }

    @Test
    fun ensureUsesStoredSessionRefreshesExpiredAndBootstrapsWhenRefreshFails() {
        assertEquals("a", manager(Store(session("a"))).ensureAccessToken())
        assertEquals(emptyList<String>(), transport.calls)
        // Expiring within the 30 s margin counts as expired.
        val store = Store(session("old", ttlMs = 10_000))
        // A 10 s lifetime falls inside the margin, so the stored session is refreshed into ref1
        // and the store is overwritten with it.
        assertEquals("ref1", manager(store).ensureAccessToken())
        assertEquals("ref1", store.session?.accessToken)
        transport.refreshWorks = false
        val failing = Store(session("old", ttlMs = -1))
        // The refresh now throws 401, so the manager falls back to requestSession; the counter
        // moves from 1 to 2, giving new2.
        assertEquals("new2", manager(failing).ensureAccessToken())
        assertEquals(listOf("refresh:r-old", "refresh:r-old", "auth:hash"), transport.calls)
        assertEquals("new2", failing.session?.accessToken)
        transport.authWorks = false
        val empty = Store(session("old", ttlMs = -1))
        // When both refresh and bootstrap fail, ensureAccessToken returns null and the store is
        // cleared.
        assertNull(manager(empty).ensureAccessToken())
        assertNull(empty.session)
    }

    @Test
    fun recoveryAfter401RefreshesOrRecreatesUnlessTheTokenAlreadyChanged() {
        val store = Store(session("a"))
        val m = manager(store)
        // The failed token "stale" differs from the stored "a", so the current token is handed
        // back without any transport call.
        assertEquals("a", m.recoverFromUnauthorized("stale"))
        assertEquals(emptyList<String>(), transport.calls)
        assertEquals("ref1", m.recoverFromUnauthorized("a"))
        transport.refreshWorks = false
        // "ref1" matches the stored token, but the refresh fails, so a fresh session new2 is
        // requested and saved.
        assertEquals("new2", m.recoverFromUnauthorized("ref1"))
        // With no stored session and a null token it bootstraps directly; the shared counter is at
        // 3 by now.
        assertEquals("new3", manager(Store(null)).recoverFromUnauthorized(null))
        assertEquals(listOf("refresh:r-a", "refresh:r-ref1", "auth:hash", "auth:hash"), transport.calls)
        assertEquals("new2", store.session?.accessToken)
    }

    /** Calls [path] through the interceptor; the server answers 401 to the tokens in [rejected]. */
    private fun call(m: MobileAuthManager, path: String, rejected: Set<String>, seen: MutableList<String>): Int {
        // Answers 401 when there is no Authorization header or its bearer token is in rejected,
        // else 200. It records the header and body of each attempt, which shows that a retry
        // resends the same body.
        val server = Interceptor { chain ->
            val auth = chain.request().header("Authorization")
            seen += "$auth|" + Buffer().also { chain.request().body?.writeTo(it) }.readUtf8()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).message("")
                .code(if (auth == null || auth.removePrefix("Bearer ") in rejected) 401 else 200)
                .body("".toResponseBody()).build()
        }
        // The auth interceptor is added before the fake server, so the server sees the header the
        // interceptor set.
        val client = OkHttpClient.Builder().addInterceptor(MobileAuthInterceptor(m, MobileAuthenticator(m)))
            .addInterceptor(server).build()
        val body = "{\"url\":\"u\"}".toRequestBody("application/json".toMediaType())
        return client.newCall(Request.Builder().url("http://h.example$path").post(body).build()).execute().use { it.code }
    }

    @Test
    fun interceptorSendsBearerAndRetriesOnceWithAFreshToken() {
        val seen = mutableListOf<String>()
        val m = manager(Store(null))
        // The bootstrapped new1 is rejected; recovery refreshes r-new1 into ref2, and the retry
        // with ref2 succeeds.
        assertEquals(200, call(m, "/api/download", setOf("new1"), seen))
        assertEquals(listOf("Bearer new1|{\"url\":\"u\"}", "Bearer ref2|{\"url\":\"u\"}"), seen)
        seen.clear()
        // ref2 fails and the retry with the refreshed ref3 also fails; that second 401 is returned
        // as is, so there is one retry at most.
        assertEquals(401, call(m, "/api/download", setOf("ref2", "ref3"), seen))
        assertEquals(listOf("Bearer ref2", "Bearer ref3"), seen.map { it.substringBefore('|') })
        // No new token: the 401 is returned without a retry.
        seen.clear()
        transport.refreshWorks = false
        transport.authWorks = false
        assertEquals(401, call(m, "/api/download", setOf("ref3"), seen))
        assertEquals(1, seen.size)
        // Auth routes pass untouched.
        seen.clear()
        val calls = transport.calls.size
        // The auth route reaches the server with no Authorization header and causes no transport
        // call; the server's 401 comes back unchanged.
        assertEquals(401, call(manager(Store(null)), "/api/mobile/auth", emptySet(), seen))
        assertEquals(listOf("null|{\"url\":\"u\"}"), seen)
        assertEquals(calls, transport.calls.size)
    }
}
