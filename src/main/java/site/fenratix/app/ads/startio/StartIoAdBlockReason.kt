package site.fenratix.app.ads.startio

/** Pourquoi une demande ou un affichage Start.io est refusé. */
enum class StartIoAdBlockReason {
    FEATURE_DISABLED,
    PREMIUM,
    CONSENT_NOT_ALLOWED,
    AD_NOT_READY,
    /**
     * Also returned by canRequest while an ad is loaded or loading.
     */
    DOWNLOAD_IN_PROGRESS,
    COOLDOWN_ACTIVE,
    ALREADY_SHOWING
}
