package site.fenratix.app.ads

/**
 * Central configuration for all AdMob ad units and feature flags.
 *
 * The unit IDs are currently Google's official test IDs.
 */
object AdConfig {

    // ── Feature flags ─────────────────────────────────────────────────────────
    // Flip to false to silence a placement entirely without touching call sites.

    /** Banner placements. */
    const val BANNERS_ENABLED: Boolean = false

    /** Legacy AppOpenAd path. */
    const val APP_OPEN_ENABLED: Boolean = false

    // ── Frequency cap ─────────────────────────────────────────────────────────

    /** Minimum gap between interstitial impressions. */
    const val INTERSTITIAL_MIN_INTERVAL_MS: Long = 60_000L      // 1 min

    /** Minimum gap between two AppOpenAd impressions. */
    const val APP_OPEN_MIN_INTERVAL_MS: Long = 60_000L          // 1 min

    /** Maximum age of a loaded App Open ad before it no longer counts as available. */
    const val APP_OPEN_MAX_AGE_MS: Long = 4L * 60L * 60L * 1000L // 4 h

    // ── Unit ID helpers ───────────────────────────────────────────────────────

    /** Banner ad unit ID (Google test ID). */
    val bannerUnitId: String get() = "ca-app-pub-3940256099942544/6300978111"

    /** Interstitial ad unit ID (Google test ID). */
    val interstitialUnitId: String get() = "ca-app-pub-3940256099942544/1033173712"

    /** AppOpenAd ad unit ID (Google test ID). */
    val appOpenUnitId: String get() = "ca-app-pub-3940256099942544/9257395921"

    /** Enables verbose ad lifecycle logging. Always false. */
    val debugLogs: Boolean get() = false
}
