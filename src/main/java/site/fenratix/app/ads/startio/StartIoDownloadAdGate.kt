package site.fenratix.app.ads.startio

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gate unique du flux de publicité avant téléchargement.
 * Expose un [StateFlow] observable par l'UI et met à jour l'état
 * via [apply] / [onUserTap] sans logique de transition en dehors.
 */
object StartIoDownloadAdGate {

    /**
     * Starts IDLE and is written only through apply.
     */
    private val _state = MutableStateFlow(StartIoDownloadAdState.IDLE)

    /** État courant du flux (thread-safe via StateFlow). */
    val state: StateFlow<StartIoDownloadAdState> = _state.asStateFlow()

    /** Un nouveau tap doit être ignoré. */
    fun isTapIgnored(): Boolean = StartIoDownloadAdPolicy.isTapIgnored(_state.value)

    /** Le flux est actuellement occupé. */
    fun isBusy(): Boolean = StartIoDownloadAdPolicy.isBusy(_state.value)

    /** Le téléchargement est autorisé. */
    fun isDownloadAllowed(): Boolean = StartIoDownloadAdPolicy.isDownloadAllowed(_state.value)

    /**
     * Applique un événement au gate.
     * @return l'état après application.
     */
    @Synchronized
    fun apply(event: StartIoDownloadAdEvent): StartIoDownloadAdState {
        // Transition rules live in StartIoDownloadAdPolicy.next. Read, compute and write happen
        // under the lock, so concurrent events are not lost.
        val next = StartIoDownloadAdPolicy.next(_state.value, event)
        _state.value = next
        return next
    }

    /**
     * Traite le tap utilisateur atomiquement : ignore si un flux est déjà actif,
     * sinon consomme le tap ([USER_TAP]) sous le verrou.
     * @return `true` si le tap a été consommé (le flux démarre), `false` s'il a été ignoré.
     */
    @Synchronized
    fun onUserTap(): Boolean {
        // The check and USER_TAP share one lock, so two quick taps cannot both start a flow. The
        // nested apply re-enters the same monitor.
        if (isTapIgnored()) return false
        apply(StartIoDownloadAdEvent.USER_TAP)
        return true
    }

    /** Annule le flux en cours et remet à zéro. */
    fun reset() {
        // Goes through apply, so a reset is serialized with all other events.
        apply(StartIoDownloadAdEvent.RESET)
    }
}
