package site.fenratix.app.ads.startio

/**
 * Machine à états **pure** (sans Android) qui décide comment les événements
 * d'annonce font évoluer une tentative de téléchargement.
 *
 * ### À quoi ça sert
 * Réduire le téléchargement à des **bascules isolées** garantit deux invariants :
 *
 * 1. **La navigation du téléchargement ne panique jamais.** Un événement
 *    d'annonce inattendu (callback tardif, double appel, oubli de réinitialisation)
 *    ne peut jamais conduire à un état incohérent : les transitions refusées
 *    laissent l'état courant inchangé et sont explicitement testables.
 * 2. **Un téléchargement n'est déclenché qu'une fois par tap** : une tentative
 *    qui a déjà atteint [StartIoDownloadAdState.DOWNLOAD_STARTED] n'accepte plus
 *    d'autre transition que la réinitialisation explicite.
 */
object StartIoDownloadAdPolicy {

    /**
     * Calcule l'état suivant pour un [event] reçu depuis [state]. Les transitions
     * interdites retournent [state] inchangé plutôt que de lever une exception :
     * l'orchestrateur ne doit jamais planter sur un ordre d'événements imprévu.
     */
    fun next(
        state: StartIoDownloadAdState,
        event: StartIoDownloadAdEvent,
    ): StartIoDownloadAdState {
        // RESET is checked before the state switch, so it returns to IDLE from every state,
        // including DOWNLOAD_STARTED, which accepts no other event.
        if (event == StartIoDownloadAdEvent.RESET) return StartIoDownloadAdState.IDLE
        return when (state) {
            StartIoDownloadAdState.IDLE -> when (event) {
                StartIoDownloadAdEvent.USER_TAP ->
                    StartIoDownloadAdState.REQUESTING_AD
                // NO_AD_REQUIRED skips REQUESTING_AD and goes straight to AD_CLOSED, so the
                // download unlocks directly from IDLE.
                StartIoDownloadAdEvent.NO_AD_REQUIRED ->
                    StartIoDownloadAdState.AD_CLOSED
                else -> state
            }

            // A repeated USER_TAP here falls to else, so a second tap during the request does not
            // change the attempt.
            StartIoDownloadAdState.REQUESTING_AD -> when (event) {
                StartIoDownloadAdEvent.AD_SHOWING ->
                    StartIoDownloadAdState.SHOWING_AD
                StartIoDownloadAdEvent.AD_CLOSED ->
                    StartIoDownloadAdState.AD_CLOSED
                // An unavailable ad still unlocks the download through FALLBACK_GRANTED, whether
                // it fails before display or during it.
                StartIoDownloadAdEvent.AD_UNAVAILABLE ->
                    StartIoDownloadAdState.FALLBACK_GRANTED
                // No ad due after the tap (ads off, no consent): the download unlocks at once.
                StartIoDownloadAdEvent.NO_AD_REQUIRED ->
                    StartIoDownloadAdState.AD_CLOSED
                else -> state
            }

            StartIoDownloadAdState.SHOWING_AD -> when (event) {
                StartIoDownloadAdEvent.AD_CLOSED ->
                    StartIoDownloadAdState.AD_CLOSED
                StartIoDownloadAdEvent.AD_UNAVAILABLE ->
                    StartIoDownloadAdState.FALLBACK_GRANTED
                else -> state
            }

            // Both unlocked states accept only DOWNLOAD_STARTED, so a late AD_CLOSED or
            // AD_UNAVAILABLE never swaps one for the other.
            StartIoDownloadAdState.AD_CLOSED,
            StartIoDownloadAdState.FALLBACK_GRANTED -> when (event) {
                StartIoDownloadAdEvent.DOWNLOAD_STARTED ->
                    StartIoDownloadAdState.DOWNLOAD_STARTED
                else -> state
            }

            // Un téléchargement déjà lancé ne rebascule plus : n'accepte que RESET.
            StartIoDownloadAdState.DOWNLOAD_STARTED -> state
        }
    }

    /**
     * Indique si un nouveau tap doit être **ignoré**. C'est la garantie de
     * « pas de double-clic » : toute tentative déjà démarrée (ou terminée non
     * encore réinitialisée) bloque les suivantes.
     */
    fun isTapIgnored(state: StartIoDownloadAdState): Boolean =
        state != StartIoDownloadAdState.IDLE

    /**
     * Indique si la tentative est en cours d'affichage d'annonce — utile pour
     * afficher un état « pub en cours » et désactiver les contrôles.
     */
    fun isBusy(state: StartIoDownloadAdState): Boolean =
        state == StartIoDownloadAdState.REQUESTING_AD ||
            state == StartIoDownloadAdState.SHOWING_AD

    /** Le déblocage du téléchargement (normal ou secours) est-il accordé ? */
    fun isDownloadAllowed(state: StartIoDownloadAdState): Boolean =
        state == StartIoDownloadAdState.AD_CLOSED ||
            state == StartIoDownloadAdState.FALLBACK_GRANTED
}
