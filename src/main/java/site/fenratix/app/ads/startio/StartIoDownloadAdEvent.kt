package site.fenratix.app.ads.startio

/**
 * Événements du flux de pub avant téléchargement.
 * Entrée unique dans [StartIoDownloadAdGate].
 */
enum class StartIoDownloadAdEvent {
    /** L'utilisateur a cliqué sur le bouton télécharger. */
    USER_TAP,

    /** L'interstitielle est présentée à l'utilisateur. */
    AD_SHOWING,

    /** L'interstitielle a été fermée (démarrer le téléchargement). */
    AD_CLOSED,

    /** Bouclier : attente brève sans pub disponible (repli téléchargement). */
    AD_UNAVAILABLE,

    /** Aucune annonce requise (préférence / condition) — télécharge sans attente. */
    NO_AD_REQUIRED,

    /** Le téléchargement a commencé (réinitialise l'état). */
    DOWNLOAD_STARTED,

    /** Annule / remise à zéro. */
    RESET,
}
