package site.fenratix.app.ads.startio

/**
 * Motif d'échec Start.io observé par l'intégration (chargement ou affichage).
 */
enum class StartIoFailure {
    /**
     * In the interstitial manager these values only feed log lines, through classifyFailure
     * applied to the SDK error message.
     */
    NO_FILL,              // aucune annonce disponible (remplissage)
    INVALID_APP_ID,       // application ID absent/invalide
    NETWORK_ERROR,        // erreur réseau
    CONSENT_NOT_ALLOWED,  // consentement publicitaire non accordé
    TIMEOUT,              // délai dépassé
    NOT_READY,            // tentative d'affichage alors que l'annonce n'est pas prête
    UNKNOWN,
}
