package site.fenratix.app.ads.startio

/**
 * États de préparation de l'annonce interstitielle (suivi technique côté
 * gestionnaire). Cet état est une information pour le reste de l'interface,
 * jamais une barrière d'accès : les conditions d'affichage sont évaluées par
 * [StartIoAdPolicy.canShow].
 */
enum class StartIoInterstitialLoadState {
    /**
     * Also set after a show consumes the ad, or after an expired or not-ready ad is dropped.
     */
    IDLE,     // rien en cours ni en cache
    LOADING,  // chargement réseau en cours
    READY,    // une annonce attend au cache
    FAILED,   // dernier chargement en échec
}
