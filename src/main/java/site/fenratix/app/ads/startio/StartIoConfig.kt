package site.fenratix.app.ads.startio

/**
 * Configuration centralisée des publicités Start.io.
 *
 * Placements individuels : [BANNERS_ENABLED], [INTERSTITIAL_ENABLED],
 * [REWARDED_ENABLED]. Les paramètres globaux ([APP_ID], watchdogs, rétention cache, debug)
 * restent communs à tous les types.
 */
object StartIoConfig {

    // ───── Global ─────

    const val APP_ID = "YOUR_STARTIO_APP_ID"

    /** Délai max avant abandon d’un chargement d’interstitiel. */
    const val LOAD_WATCHDOG_MS = 20_000L

    /** Délai max entre l’ordre d’affichage et un feedback (ouverture / échec). */
    const val SHOW_WATCHDOG_MS = 45_000L

    /** Au‑delà, une interstitielle préchargée doit être rechargée. */
    const val INTERSTITIAL_MAX_AGE_MS = 10 * 60 * 1000L

    /**
     * Preload retry count and the spacing between retries (30 s).
     */
    const val PRELOAD_RETRY_COUNT = 2
    const val PRELOAD_RETRY_DELAY_MS = 30_000L

    /** Logs de débogage (désactivés). */
    val debugLogs: Boolean
        get() = false

    // ───── Bannières ─────

    /** Active les bannières Start.io. */
    const val BANNERS_ENABLED = true

    // ───── Interstitiels ─────

    /** Active le préchargement et l’affichage des interstitiels Start.io. */
    const val INTERSTITIAL_ENABLED = true

    // ───── Récompensées ─────

    /** Active le placement récompensé. */
    const val REWARDED_ENABLED = true
}
