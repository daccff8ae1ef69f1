package site.fenratix.app.ads.startio

/**
 * Déclencheurs possibles de l'interstitielle Start.io. L'activation de chacun
 * est décidée par [StartIoPlacementPolicy.isInterstitialTriggerEnabled].
 */
enum class StartIoInterstitialTrigger {
    /**
     * Show log lines print these names through the trigger value.
     */
    BEFORE_DOWNLOAD,
    OPEN_HISTORY,
    OPEN_FAVORITES,
    OPEN_DOWNLOADS,
    AFTER_ANALYSIS,
    AFTER_DOWNLOAD,
    APP_FOREGROUND,
}
