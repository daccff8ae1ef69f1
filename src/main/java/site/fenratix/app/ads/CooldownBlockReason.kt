package site.fenratix.app.ads

/**
 * Represents the primary reason why cooldown gating blocked a fullscreen ad
 * opportunity.
 */
enum class CooldownBlockReason {
    /**
     * Reported through CooldownDecision.Blocked, whose remainingMs defaults to 0.
     */
    COOLDOWN_ACTIVE,
    DOWNLOAD_IN_PROGRESS,
    AD_ALREADY_SHOWING,
}
