package site.fenratix.app.ads

/**
 * Identifies the source of a fullscreen ad for shared cooldown decisions.
 */
enum class FullScreenAdSource {
    /**
     * Each value names one ad path sharing the same cooldown.
     */
    UNITY_INTERSTITIAL,
    ADMOB_INTERSTITIAL,
    STARTIO_VIDEO,
    APP_OPEN,
}
