package site.fenratix.app.ads

/**
 * Frequency façade for full-screen interstitials with the **60s** floor
 * ([INTERSTITIAL_MIN_INTERVAL_MS]).
 *
 * Uses [AdCooldown]'s global "one full-screen ad on screen" lock so ads never stack.
 */
object AdFrequencyController {

    /** 1 minute — minimum gap between interstitial impressions. */
    const val INTERSTITIAL_MIN_INTERVAL_MS: Long = 60_000L

    /**
     * The default source is STARTIO_VIDEO. An Allowed result also resets the timestamp that
     * 3-minute AdCooldown callers measure from.
     */
    fun tryAcquireInterstitial(
        source: FullScreenAdSource = FullScreenAdSource.STARTIO_VIDEO,
        nowMs: Long = System.currentTimeMillis()
    ): CooldownDecision = AdCooldown.tryAcquire(
        source = source,
        nowMs = nowMs,
        intervalMs = INTERSTITIAL_MIN_INTERVAL_MS
    )

    /** Eligibility without marking the ad as shown. */
    fun peekInterstitial(nowMs: Long = System.currentTimeMillis()): CooldownDecision =
        AdCooldown.peek(nowMs = nowMs, intervalMs = INTERSTITIAL_MIN_INTERVAL_MS)

    /**
     * Call once for each Allowed acquire, after dismissal or show failure. Otherwise every later
     * full-screen ad stays blocked.
     */
    fun release() {
        AdCooldown.release()
    }

    fun lastShownAt(): Long = AdCooldown.lastShownAt()

    fun resetForTests() {
        AdCooldown.resetForTests()
    }

    fun currentSource(): FullScreenAdSource? = AdCooldown.currentSource()
}
