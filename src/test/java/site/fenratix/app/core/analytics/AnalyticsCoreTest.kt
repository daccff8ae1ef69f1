/*
 * Checks the pure functions behind the analytics queue: adding with de-duplication by event id and
 * a size cap, purging by age, splitting into batches, removing delivered ids, and building ids,
 * seeds and cleaned texts. Every event comes from one helper, so an id depends only on the
 * install, type and seed passed in. That lets the assertions compare ids across calls made at
 * different times.
 */
package site.fenratix.app.core.analytics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AnalyticsCoreTest {
    /**
     * Builds an ANALYZE event stamped at 1000 ms by default; the tests vary at and install to show
     * which inputs change the id.
     */
    private fun event(seed: String, at: Long = 1_000L, install: String = "i") =
        buildAnalyticsEvent(install, AnalyticsType.ANALYZE, seed, at, "1.0.0", 1L)

    @Test
    fun queueRejectsDuplicatesDropsOldestPastTheCapAndExpiresOldEvents() {
        val (one, added) = enqueueAnalytics(emptyList(), event("a"))
        assertTrue(added)
        // The same seed at a later time gives the same id, so the second enqueue reports false and
        // returns the list unchanged.
        val (same, again) = enqueueAnalytics(one, event("a", at = 5_000L))
        assertFalse(again)
        assertEquals(one, same)
        val full = (0 until ANALYTICS_QUEUE_MAX).map { event("e$it") }
        // With the queue already at ANALYTICS_QUEUE_MAX, adding one more drops e0, so the result
        // keeps its size, starts at e1 and ends with the new event.
        val (capped, _) = enqueueAnalytics(full, event("new"))
        assertEquals(ANALYTICS_QUEUE_MAX, capped.size)
        assertEquals(listOf(event("e1").eventId, event("new").eventId), listOf(capped.first().eventId, capped.last().eventId))
        val young = event("b", at = 1_001L)
        // At now = 1000 + TTL, the event stamped 1000 has an age equal to the TTL and is purged,
        // while the one stamped 1001 is one millisecond younger and stays.
        assertEquals(listOf(young), purgeExpiredAnalytics(listOf(event("a"), young), 1_000L + ANALYTICS_QUEUE_TTL_MS))
    }

    @Test
    fun batchesOfTenAndDeliveredEventsRemoved() {
        val events = (0 until 25).map { event("e$it") }
        assertEquals(listOf(10, 10, 5), analyticsBatches(events).map { it.size })
        val left = removeDeliveredAnalytics(events, events.take(10).map { it.eventId }.toSet())
        assertEquals(events.drop(10), left)
    }

    @Test
    fun idsAreStablePerInstallTypeAndSeedAndTextsAreCleaned() {
        val id = event("s").eventId
        assertEquals(64, id.length)
        assertEquals(id, event("s", at = 9L).eventId)
        assertNotEquals(id, event("s", install = "j").eventId)
        assertNotEquals(id, buildEventId("i", AnalyticsType.APP_LAUNCH, "s"))
        assertEquals("download:cancel:7", downloadEventSeed("7", AnalyticsType.DOWNLOAD_CANCEL))
        assertEquals("a b", sanitizeAnalyticsText("a\r\nb"))
        assertNull(sanitizeAnalyticsText("\u0000\u0007"))
        assertEquals("abc", sanitizeAnalyticsText("abcdef", max = 3))
        assertEquals("android", normalizePlatform(" Android "))
        assertNull(normalizePlatform("  "))
        assertTrue(shouldSendFirstOpen(false) && !shouldSendFirstOpen(true))
    }
}
