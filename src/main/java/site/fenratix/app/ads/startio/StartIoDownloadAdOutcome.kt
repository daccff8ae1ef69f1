package site.fenratix.app.ads.startio

/** Issue d'un flux de téléchargement une fois la publicité traitée. */
enum class StartIoDownloadAdOutcome {
    /** Interstitielle affichée et fermée. */
    CLOSED,
    /** Publicité indisponible (repli). */
    UNAVAILABLE,
    /** Aucune annonce requise. */
    NOT_REQUIRED,
}
