package site.fenratix.app.ads.startio

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Sérialisation des annonces interstitielles **de navigation** (Start.io) :
 * au plus **une** annonce à la fois.
 *
 * Le verrou est pris par [tryBegin] avec la route concernée et libéré par [end].
 * Les opérations d'écriture sont synchronisées.
 */
object StartIoNavigationAdGate {

    /** Route de l'annonce en cours (verrou pris), sinon `null`. */
    private val _inFlightRoute = MutableStateFlow<String?>(null)

    /** Source observable de [isInFlight] : l'interface réagit à la libération. */
    val inFlightRoute: StateFlow<String?> = _inFlightRoute.asStateFlow()

    /** Une annonce de navigation est-elle en cours ? */
    val isInFlight: Boolean get() = _inFlightRoute.value != null

    /**
     * Tente de prendre le verrou pour [route]. Retourne `true` (annonce autorisée)
     * et enregistre la route, ou `false` si une autre annonce est déjà en cours.
     */
    @Synchronized
    fun tryBegin(route: String): Boolean {
        // The check and the write run under the object's monitor, so two concurrent callers cannot
        // both receive true.
        if (_inFlightRoute.value != null) return false
        // A refused call leaves the route already recorded in place.
        _inFlightRoute.value = route
        return true
    }

    /** Libère le verrou à la fin de l'annonce. */
    @Synchronized
    fun end() {
        // The route is not checked, so any caller releases the lock, whichever route took it.
        _inFlightRoute.value = null
    }

    /** Réinitialisation (état initial), destinée aux tests. */
    @Synchronized
    fun resetForTests() {
        _inFlightRoute.value = null
    }
}
