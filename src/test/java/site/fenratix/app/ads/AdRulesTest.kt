/*
 * Tests the ad rules as plain functions, with no activity running. The first test covers
 * StartIoAdPolicy's request and show decisions, and the second covers its failure-message classes.
 * The third checks StartIoDownloadAdPolicy's transition table and state predicates against every
 * state and event. The last test drives the process-wide AdCooldown, AdFrequencyController and
 * DownloadProgressState, so it resets them before it starts and again when it ends.
 */
package site.fenratix.app.ads

import org.junit.Assert.assertEquals
import org.junit.Test
import site.fenratix.app.ads.CooldownBlockReason.AD_ALREADY_SHOWING
import site.fenratix.app.ads.CooldownBlockReason.COOLDOWN_ACTIVE
import site.fenratix.app.ads.CooldownBlockReason.DOWNLOAD_IN_PROGRESS
import site.fenratix.app.ads.startio.StartIoAdBlockReason
import site.fenratix.app.ads.startio.StartIoAdDecision
import site.fenratix.app.ads.startio.StartIoAdPolicy
import site.fenratix.app.ads.startio.StartIoDownloadAdEvent
import site.fenratix.app.ads.startio.StartIoDownloadAdPolicy
import site.fenratix.app.ads.startio.StartIoDownloadAdState
import site.fenratix.app.ads.startio.StartIoDownloadAdState.AD_CLOSED
import site.fenratix.app.ads.startio.StartIoDownloadAdState.DOWNLOAD_STARTED
import site.fenratix.app.ads.startio.StartIoDownloadAdState.FALLBACK_GRANTED
import site.fenratix.app.ads.startio.StartIoDownloadAdState.IDLE
import site.fenratix.app.ads.startio.StartIoDownloadAdState.REQUESTING_AD
import site.fenratix.app.ads.startio.StartIoDownloadAdState.SHOWING_AD
import site.fenratix.app.ads.startio.StartIoFailure
import site.fenratix.app.download.DownloadProgressState

/** The pure ad rules: Start.io request/show checks and failure classes, the download gate's transitions, the cooldown. */
class AdRulesTest {

    /**
     * remainingMs defaults to 0 because only a COOLDOWN_ACTIVE block carries a remaining time;
     * every other blocked case compares equal with 0.
     */
    private fun blocked(reason: StartIoAdBlockReason, remainingMs: Long = 0) = StartIoAdDecision.Blocked(reason, remainingMs)

    @Test
    fun startIoChecksRunInOrderAndTheFirstFailureGivesTheReason() {
        val p = StartIoAdPolicy
        // Each step turns one more of the first three flags true, and the first false one names
        // the reason; either of the last two flags being true gives AD_NOT_READY, and Allowed
        // needs both false.
        assertEquals(blocked(StartIoAdBlockReason.FEATURE_DISABLED), p.canRequest(false, false, false, true, true))
        assertEquals(blocked(StartIoAdBlockReason.PREMIUM), p.canRequest(true, false, false, true, true))
        assertEquals(blocked(StartIoAdBlockReason.CONSENT_NOT_ALLOWED), p.canRequest(true, true, false, true, true))
        assertEquals(blocked(StartIoAdBlockReason.AD_NOT_READY), p.canRequest(true, true, true, true, false))
        assertEquals(blocked(StartIoAdBlockReason.AD_NOT_READY), p.canRequest(true, true, true, false, true))
        assertEquals(StartIoAdDecision.Allowed, p.canRequest(true, true, true, false, false))

        val cooling = CooldownDecision.Blocked(COOLDOWN_ACTIVE, 5_000)
        // The four flags are checked before the cooldown decision, so even with a 5 s cooldown
        // pending, an earlier false flag reports its own reason and no remaining time.
        assertEquals(blocked(StartIoAdBlockReason.FEATURE_DISABLED), p.canShow(false, false, false, false, cooling))
        assertEquals(blocked(StartIoAdBlockReason.PREMIUM), p.canShow(true, false, false, false, cooling))
        assertEquals(blocked(StartIoAdBlockReason.CONSENT_NOT_ALLOWED), p.canShow(true, true, false, false, cooling))
        assertEquals(blocked(StartIoAdBlockReason.AD_NOT_READY), p.canShow(true, true, true, false, cooling))
        // Each cooldown reason maps onto its Start.io counterpart, and COOLDOWN_ACTIVE keeps its
        // remaining 5_000 ms.
        assertEquals(blocked(StartIoAdBlockReason.COOLDOWN_ACTIVE, 5_000), p.canShow(true, true, true, true, cooling))
        assertEquals(blocked(StartIoAdBlockReason.DOWNLOAD_IN_PROGRESS),
            p.canShow(true, true, true, true, CooldownDecision.Blocked(DOWNLOAD_IN_PROGRESS)))
        assertEquals(blocked(StartIoAdBlockReason.ALREADY_SHOWING),
            p.canShow(true, true, true, true, CooldownDecision.Blocked(AD_ALREADY_SHOWING)))
        assertEquals(StartIoAdDecision.Allowed, p.canShow(true, true, true, true, CooldownDecision.Allowed))
    }

    @Test
    fun failureMessagesAreClassedCaseInsensitivelyInOrder() {
        // The expected classes fix the check order: "nofill after timeout" is NO_FILL, so no-fill
        // is tested before timeout, and "consent timeout" is CONSENT_NOT_ALLOWED, so consent also
        // comes first; null and blank give UNKNOWN.
        mapOf(
            null to StartIoFailure.UNKNOWN,
            "  " to StartIoFailure.UNKNOWN,
            "No Fill" to StartIoFailure.NO_FILL,
            "nofill after timeout" to StartIoFailure.NO_FILL,
            "Invalid App ID" to StartIoFailure.INVALID_APP_ID,
            "consent timeout" to StartIoFailure.CONSENT_NOT_ALLOWED,
            "Time out" to StartIoFailure.TIMEOUT,
            "socket closed" to StartIoFailure.NETWORK_ERROR,
            "Ad not loaded" to StartIoFailure.NOT_READY,
            "something else" to StartIoFailure.UNKNOWN,
        ).forEach { (message, failure) -> assertEquals("$message", failure, StartIoAdPolicy.classifyFailure(message)) }
    }

    @Test
    fun downloadGateMovesOnlyAlongItsTransitionsAndResetAlwaysReturnsToIdle() {
        // a to b to c groups as (a to b) to c, so each entry maps a (state, event) pair to the
        // state it leads to.
        val moves = mapOf(
            IDLE to StartIoDownloadAdEvent.USER_TAP to REQUESTING_AD,
            IDLE to StartIoDownloadAdEvent.NO_AD_REQUIRED to AD_CLOSED,
            REQUESTING_AD to StartIoDownloadAdEvent.AD_SHOWING to SHOWING_AD,
            REQUESTING_AD to StartIoDownloadAdEvent.AD_CLOSED to AD_CLOSED,
            REQUESTING_AD to StartIoDownloadAdEvent.AD_UNAVAILABLE to FALLBACK_GRANTED,
            REQUESTING_AD to StartIoDownloadAdEvent.NO_AD_REQUIRED to AD_CLOSED,
            SHOWING_AD to StartIoDownloadAdEvent.AD_CLOSED to AD_CLOSED,
            SHOWING_AD to StartIoDownloadAdEvent.AD_UNAVAILABLE to FALLBACK_GRANTED,
            AD_CLOSED to StartIoDownloadAdEvent.DOWNLOAD_STARTED to DOWNLOAD_STARTED,
            FALLBACK_GRANTED to StartIoDownloadAdEvent.DOWNLOAD_STARTED to DOWNLOAD_STARTED,
        )
        for (state in StartIoDownloadAdState.entries) {
            for (event in StartIoDownloadAdEvent.entries) {
                // RESET returns to IDLE from every state, and any pair missing from the table
                // leaves the state unchanged, e.g. DOWNLOAD_STARTED plus USER_TAP stays
                // DOWNLOAD_STARTED.
                val expected = if (event == StartIoDownloadAdEvent.RESET) IDLE else moves[state to event] ?: state
                assertEquals("$state + $event", expected, StartIoDownloadAdPolicy.next(state, event))
            }
            assertEquals(state != IDLE, StartIoDownloadAdPolicy.isTapIgnored(state))
            assertEquals(state == REQUESTING_AD || state == SHOWING_AD, StartIoDownloadAdPolicy.isBusy(state))
            assertEquals(state == AD_CLOSED || state == FALLBACK_GRANTED, StartIoDownloadAdPolicy.isDownloadAllowed(state))
        }
    }

    @Test
    fun cooldownChecksTheShowingAdThenTheDownloadThenTheIntervalCountedFromAcquire() {
        // The cooldown objects live for the whole process, so earlier tests could leave a
        // timestamp or a held reservation.
        AdCooldown.resetForTests()
        DownloadProgressState.reset()
        // The acquire at 100_000 stamps the time and keeps the reservation held, with
        // STARTIO_VIDEO as its source, until release.
        assertEquals(CooldownDecision.Allowed, AdFrequencyController.tryAcquireInterstitial(nowMs = 100_000))
        DownloadProgressState.begin()
        // A held reservation is checked before the running download, so APP_OPEN gets
        // AD_ALREADY_SHOWING here.
        assertEquals(CooldownDecision.Blocked(AD_ALREADY_SHOWING), AdCooldown.tryAcquire(FullScreenAdSource.APP_OPEN, 500_000))
        assertEquals(FullScreenAdSource.STARTIO_VIDEO, AdCooldown.currentSource())
        AdFrequencyController.release()
        // With the reservation released, the running download is the next check to block.
        assertEquals(CooldownDecision.Blocked(DOWNLOAD_IN_PROGRESS), AdCooldown.peek(500_000))
        DownloadProgressState.reset()
        // One timestamp, two intervals: 60 s for interstitials, 3 min by default.
        assertEquals(CooldownDecision.Blocked(COOLDOWN_ACTIVE, 30_000), AdFrequencyController.peekInterstitial(130_000))
        // The acquire at 100_000 plus the 60_000 ms interstitial interval ends at 160_000, so
        // 30_000 ms remain at 130_000; at 90_000, before the acquire, the remaining time is 70_000
        // and is not capped at the interval.
        assertEquals(CooldownDecision.Blocked(COOLDOWN_ACTIVE, 70_000), AdFrequencyController.peekInterstitial(90_000))
        // The interval's end is inclusive: at exactly 160_000 the result is Allowed.
        assertEquals(CooldownDecision.Allowed, AdFrequencyController.peekInterstitial(160_000))
        // The default interval is 180_000, so 100_000 + 180_000 - 260_000 leaves 20_000 ms.
        assertEquals(CooldownDecision.Blocked(COOLDOWN_ACTIVE, 20_000), AdCooldown.peek(260_000))
        // This acquire restamps the shared timestamp, which is why lastShownAt then reads 280_000.
        assertEquals(CooldownDecision.Allowed, AdCooldown.tryAcquire(FullScreenAdSource.APP_OPEN, 280_000))
        AdCooldown.release()
        assertEquals(280_000L, AdCooldown.lastShownAt())
        AdCooldown.resetForTests()
    }
}
