package site.fenratix.app.ads

import site.fenratix.app.download.DownloadProgressState

/**
 * Central guard shared by every full-screen ad.
 *
 * Enforces three invariants:
 *  1) At most one full-screen ad is on screen at a time (any source) — never stack.
 *  2) Never interrupt an active download — if one is currently running, ad
 *     placements are [CooldownBlockReason.DOWNLOAD_IN_PROGRESS] blocked.
 *  3) Minimum interval (default [MIN_INTERVAL_MS], 3 min) between full-screen ad impressions (any source).
 */
object AdCooldown {

    /**
     * 180_000 ms is 3 minutes. This is only the default. AdFrequencyController passes 60_000, and
     * both callers share the same lastShownAtMs and showing flag.
     */
    const val MIN_INTERVAL_MS: Long = 180_000L

    /**
     * 0 means nothing has been shown in this process, so the first acquire skips the interval
     * check.
     */
    private var lastShownAtMs: Long = 0L
    private var showing: Boolean = false
    private var showingSource: FullScreenAdSource? = null

    /**
     * Atomically checks cooldown and marks an ad as shown.
     * Returns [CooldownDecision.Allowed] only when the caller may show an ad right now.
     */
    @Synchronized
    fun tryAcquire(
        source: FullScreenAdSource,
        nowMs: Long = System.currentTimeMillis(),
        intervalMs: Long = MIN_INTERVAL_MS
    ): CooldownDecision {
        // Checks run in a fixed order: on-screen lock, then download, then interval. The reported
        // reason is the first one that applies.
        if (showing) {
            return CooldownDecision.Blocked(CooldownBlockReason.AD_ALREADY_SHOWING)
        }
        if (DownloadProgressState.active.value) {
            return CooldownDecision.Blocked(CooldownBlockReason.DOWNLOAD_IN_PROGRESS)
        }
        // Example: last shown at 100_000, now 130_000, interval 60_000. Elapsed is 30_000, so the
        // call is blocked with remainingMs 30_000. A nowMs earlier than the last show gives a
        // negative elapsed and also blocks.
        val elapsed = nowMs - lastShownAtMs
        if (lastShownAtMs != 0L && elapsed < intervalMs) {
            return CooldownDecision.Blocked(
                CooldownBlockReason.COOLDOWN_ACTIVE,
                remainingMs = intervalMs - elapsed
            )
        }
        // The interval counts from acquire, not from dismissal. The showing flag stays true until
        // release(), so every acquire until then is blocked.
        showing = true
        showingSource = source
        lastShownAtMs = nowMs
        return CooldownDecision.Allowed
    }

    /** Same checks as [tryAcquire], without marking an ad as shown. */
    @Synchronized
    fun peek(
        nowMs: Long = System.currentTimeMillis(),
        intervalMs: Long = MIN_INTERVAL_MS
    ): CooldownDecision {
        if (showing) {
            return CooldownDecision.Blocked(CooldownBlockReason.AD_ALREADY_SHOWING)
        }
        if (DownloadProgressState.active.value) {
            return CooldownDecision.Blocked(CooldownBlockReason.DOWNLOAD_IN_PROGRESS)
        }
        val elapsed = nowMs - lastShownAtMs
        if (lastShownAtMs != 0L && elapsed < intervalMs) {
            return CooldownDecision.Blocked(
                CooldownBlockReason.COOLDOWN_ACTIVE,
                remainingMs = intervalMs - elapsed
            )
        }
        // State is left unchanged, so an Allowed here can be stale by the time tryAcquire runs.
        return CooldownDecision.Allowed
    }

    /** Releases the "currently showing" lock after a full-screen ad finishes or fails. */
    @Synchronized
    fun release() {
        showing = false
        showingSource = null
    }

    @Synchronized
    fun currentSource(): FullScreenAdSource? = showingSource

    @Synchronized
    fun lastShownAt(): Long = lastShownAtMs

    @Synchronized
    fun resetForTests() {
        lastShownAtMs = 0L
        showing = false
        showingSource = null
    }
}
