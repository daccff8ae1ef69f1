package site.fenratix.app.ads.unity

import com.unity3d.ads.LogLevel

/**
 * Configuration for the Unity Ads integration: project/game IDs, placement IDs
 * and feature flags.
 */
object UnityConfig {
    /** Unity Project ID. */
    const val PROJECT_ID = "YOUR_UNITY_PROJECT_ID"

    /** Unity Game ID for the Android platform. */
    const val GAME_ID_ANDROID = "YOUR_UNITY_GAME_ID"

    /** Placement IDs (must match Unity Dashboard exactly). */
    const val PLACEMENT_BANNER = "BP_Banner_Android"
    const val PLACEMENT_INTERSTITIAL = "BP_Interstitial_Android"
    const val PLACEMENT_REWARDED = "BP_Rewarded_Android"

    /** Feature flags that turn individual ad surfaces on or off. */
    const val BANNERS_ENABLED = false
    /**
     * As const vals these are fixed at build time; while BANNERS_ENABLED is false, UnityBannerAd
     * returns before creating any state or loading anything.
     */
    const val INTERSTITIAL_ENABLED = false
    const val REWARDED_ENABLED = false

    /** Whether the SDK runs in test mode. */
    const val TEST_MODE = false

    /** SDK log level. */
    val logLevel: LogLevel get() = LogLevel.ERROR
}
