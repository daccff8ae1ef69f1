package site.fenratix.app.ads.startio

/**
 * États possibles d'une tentative de déblocage de téléchargement par annonce
 * Start.io. Modélisés explicitement pour que la navigation soit **déterministe** :
 * chaque tap produit une séquence d'états connue, sans ambiguïté ni cas limite
 * laissé implicite.
 */
enum class StartIoDownloadAdState {
    /** Aucune tentative en cours. Un tap est accepté. */
    IDLE,
    /** Une annonce est en cours de chargement/demande. Tout nouveau tap est ignoré. */
    REQUESTING_AD,
    /** Une annonce s'affiche à l'écran. Le téléchargement reste verrouillé. */
    SHOWING_AD,
    /**
     * L'annonce s'est fermée normalement (impression + fermeture). Débloque le
     * téléchargement une seule fois.
     */
    AD_CLOSED,
    /**
     * Aucune annonce n'a pu s'afficher (indisponible, refusée, erreur) : le
     * téléchargement est débloqué en secours pour ne pas pénaliser l'utilisateur.
     */
    FALLBACK_GRANTED,
    /** Le téléchargement a démarré. Terminal jusqu'à réinitialisation explicite. */
    DOWNLOAD_STARTED,
}
