package site.fenratix.app.core

import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import site.fenratix.app.Backend
import site.fenratix.app.FenratixApplication
import site.fenratix.app.core.analytics.AnalyticsManager
import site.fenratix.app.core.auth.MobileTokenStore
import site.fenratix.app.core.network.FenratixApiClient
import site.fenratix.app.stubs.AndroidKeyStoreProvider

/** J16 mobile auth against the backend stand-in, J17 analytics delivery. */
@RunWith(RobolectricTestRunner::class)
class SessionAndAnalyticsTest {
    private val app = ApplicationProvider.getApplicationContext<FenratixApplication>()

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            Thread.sleep(50)
        }
    }

    @Test
    fun callsCarryTheSessionWhichIsRecreatedAfterA401AndStoredEncrypted() = runBlocking {
        AndroidKeyStoreProvider.install()
        val api = FenratixApiClient.api()
        val manager = FenratixApiClient.mobileAuthManager()
        // The backend answers download routes only with a valid Bearer token.
        assertTrue(api.analyze(mapOf("url" to Backend.mediaUrl())).success)
        val first = manager.currentSession()!!
        // Someone else uses the refresh token: the access token is revoked and the refresh token spent.
        val body = """{"refresh_token":"${first.refreshToken}"}""".toRequestBody("application/json".toMediaType())
        val refreshUrl = System.getProperty("fenratix.api") + "mobile/refresh"
        OkHttpClient().newCall(Request.Builder().url(refreshUrl).post(body).build()).execute().use {
            assertEquals(200, it.code)
        }
        // The 401 fails the refresh, so a new session is requested and the call retried once.
        assertTrue(api.analyze(mapOf("url" to Backend.mediaUrl())).success)
        val second = manager.currentSession()!!
        assertNotEquals(first.accessToken, second.accessToken)

        val store = MobileTokenStore(app)
        store.save(second)
        val blob = app.getSharedPreferences("fenratix_prefs", 0).getString("satub_mobile_session_v1", null)!!
        assertFalse(String(Base64.decode(blob, Base64.NO_WRAP), Charsets.ISO_8859_1).contains(second.accessToken))
        assertEquals(second, MobileTokenStore(app).load())
    }

    @Test
    fun analyticsEventsAreKeptUntilDeliveredThenRemoved() {
        val prefs = app.getSharedPreferences("fenratix_analytics_prefs", 0)
        val queue = { prefs.getString("satub_analytics_queue", null).orEmpty() }
        val host = System.getProperty("fenratix.analytics")
        try {
            System.setProperty("fenratix.analytics", "http://127.0.0.1:9/api/")
            // Undelivered while the analytics host is unreachable: the event stays queued.
            AnalyticsManager.analyze(true, "Example")
            Thread.sleep(500)
            assertTrue(queue().contains("\"eventType\":\"analyze\""))
        } finally {
            System.setProperty("fenratix.analytics", host)
        }
        // The next event's flush sends the whole queue; what the host confirms is removed.
        AnalyticsManager.downloadCancel("job-1")
        waitUntil("queue delivered") { queue() == "[]" }
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
