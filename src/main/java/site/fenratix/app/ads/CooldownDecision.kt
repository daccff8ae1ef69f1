package site.fenratix.app.ads

/**
 * Result of cooldown checks before showing a fullscreen ad.
 */
sealed interface CooldownDecision {
    /**
     * Cooldown allows showing an ad.
     */
    data object Allowed : CooldownDecision

    /**
     * Cooldown blocks showing an ad.
     *
     * @property reason why the ad is blocked.
     * @property remainingMs remaining time until next eligible time in milliseconds.
     */
    data class Blocked(
        val reason: CooldownBlockReason,
        val remainingMs: Long = 0L,
    ) : CooldownDecision
}
