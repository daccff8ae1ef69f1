/*
 * Keeps a fixed set of enabled interstitial triggers and answers membership questions against it.
 * The before-download check is a membership test for that one trigger.
 */
package site.fenratix.app.ads.startio

/**
 * Politique centralisée des placements Start.io.
 */
object StartIoPlacementPolicy {

    /**
     * Placements interstitiels actifs.
     */
    val enabledInterstitialTriggers: Set<StartIoInterstitialTrigger> =
        setOf(
            StartIoInterstitialTrigger.BEFORE_DOWNLOAD,
            StartIoInterstitialTrigger.OPEN_HISTORY,
            StartIoInterstitialTrigger.OPEN_FAVORITES,
            StartIoInterstitialTrigger.OPEN_DOWNLOADS,
        )

    fun isInterstitialTriggerEnabled(trigger: StartIoInterstitialTrigger): Boolean =
        trigger in enabledInterstitialTriggers

    /**
     * True whenever the set has at least one trigger; with the four entries listed above, it
     * always returns true.
     */
    fun hasEnabledInterstitialPlacement(): Boolean =
        enabledInterstitialTriggers.isNotEmpty()

    fun isBeforeDownloadPlacementEnabled(): Boolean =
        isInterstitialTriggerEnabled(StartIoInterstitialTrigger.BEFORE_DOWNLOAD)

}
