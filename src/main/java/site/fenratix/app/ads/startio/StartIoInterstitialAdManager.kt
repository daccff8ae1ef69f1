package site.fenratix.app.ads.startio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import site.fenratix.app.ads.AdFrequencyController
import site.fenratix.app.ads.AdsGate
import site.fenratix.app.ads.CooldownDecision

/**
 * Gestionnaire de l'annonce **interstitielle** Start.io.
 *
 * ### Cycle de vie (préchargement → déclenchement → retour → préchargement suivant)
 * 1. [preload] charge SILENCIEUSEMENT une annonce (`loadAd` en mode automatique).
 * 2. [showIfReady] n'affiche que si une annonce est prête ET que les barrières
 *    sont levées (déclencheur autorisé, publicité active, consentement, cooldown).
 * 3. À la fermeture de l'annonce (`adHidden`) ou en cas d'échec : exécution du
 *    « retour différé » fourni à l'appel, puis préchargement du suivant.
 *
 * ### Robustesse
 * - Un watchdog (45 s) suppose « aucun affichage » si le SDK ne répond jamais
 *   par ses callbacks et livre alors le retour différé.
 */
object StartIoInterstitialAdManager {

    private const val TAG = "StartIo"

    // Nouvelle tentative de préchargement après un échec (réseau, no fill).
    private const val RETRY_DELAY_MS = 30_000L

    // Délai au-delà duquel une présentation sans aucun callback du SDK est
    // considérée comme non affichée : le retour différé est alors livré.
    private const val SHOW_WATCHDOG_MS = 45_000L

    // Délai au-delà duquel une demande de chargement sans réponse est présumée
    // bloquée : le verrou est libéré.
    private const val LOAD_STALE_MS = 20_000L

    // Âge maximal d'une annonce préchargée avant rechargement au retour au
    // premier plan.
    private const val CACHE_TTL_MS = 10 * 60 * 1000L

    // Nombre maximal de nouvelles tentatives de préchargement consécutives
    // (échec réseau / no fill). Une fois épuisé, on cesse jusqu'à un chargement
    // réussi ou à la résolution du consentement, qui remettent le compteur.
    private const val MAX_RETRIES = 2

    /**
     * Not consulted by showIfReady, which checks isReady() on the cached ad itself.
     */
    private val _loadState = MutableStateFlow(StartIoInterstitialLoadState.IDLE)

    /** État de chargement observable (suivi technique, jamais une barrière). */
    val loadState: StateFlow<StartIoInterstitialLoadState> = _loadState.asStateFlow()

    private val main = Handler(Looper.getMainLooper())
    private var appContext: Context? = null

    @Volatile private var loadedAd: StartAppAd? = null
    @Volatile private var loading = false

    /** Horodatage du démarrage de la dernière demande de chargement (0 si aucune). */
    @Volatile private var loadingStartedAtMs: Long = 0L

    /** Horodatage du dernier chargement réussi (0 si aucune annonce en cache). */
    @Volatile private var loadedAtMs: Long = 0L

    @Volatile private var showing = false

    // Garde-fou de la présentation en cours, réservation de cooldown associée et
    // retour différé à livrer une seule fois.
    private var watchdog: Runnable? = null
    private var cooldownHeld = false
    private var continueAfterAd: ((Boolean) -> Unit)? = null
    private var continuationDelivered = false

    // Tentatives de préchargement restantes avant l'arrêt des relances.
    private var retriesLeft = MAX_RETRIES

    // Relance : libère le verrou `loading` puis exécute le préchargement.
    private val retryRunnable = Runnable {
        // If no preload has ever run, appContext is null and the retry does nothing.
        val ctx = appContext ?: return@Runnable
        // Cleared first so the loading flag does not make canRequest refuse this retry. Every new
        // load cancels a pending retry, so no running load holds this lock here.
        loading = false
        preload(ctx)
    }

    private fun log(message: String) {
        if (StartIoConfig.debugLogs) Log.d(TAG, message)
    }

    /** L'annonce préchargée est-elle prête à s'afficher (simple information) ? */
    fun isReady(): Boolean = runCatching { loadedAd?.state == Ad.AdState.READY }.getOrDefault(false)

    /** Une présentation est-elle en cours (état d'affichage observable) ? */
    fun isShowing(): Boolean = showing

    /** Précharge une annonce en arrière-plan (silencieux), si les conditions amont sont réunies. */
    fun preload(context: Context) {
        val ctx = context.applicationContext
        appContext = ctx

        // Un chargement resté sans réponse au-delà de [LOAD_STALE_MS] est présumé
        // perdu : on libère le verrou pour permettre une nouvelle demande.
        if (loading &&
            System.currentTimeMillis() - loadingStartedAtMs > LOAD_STALE_MS
        ) {
            // Example: a load started at t=0 with no callback is released by any preload call
            // after t=20 000 ms.
            log("preload : chargement sans réponse — libération du verrou")
            loading = false
            loadedAd = null
            _loadState.value = StartIoInterstitialLoadState.IDLE
        }

        // Une annonce en cache que le SDK ne confirme plus comme prête est écartée.
        if (!loading && loadedAd != null && !isReady()) {
            loadedAd = null
            _loadState.value = StartIoInterstitialLoadState.IDLE
        }

        // Le préchargement n'a lieu que si la demande réseau est autorisée
        // (publicité active, consentement accordé, pas déjà prête ni en cours).
        val decision = StartIoAdPolicy.canRequest(
            true,
            AdsGate.areAdsEnabled(),
            consentAllowsAds(ctx),
            isReady(),
            loading,
        )
        // A ready ad or a pending load blocks the request, so only one load is ever in flight.
        if (decision is StartIoAdDecision.Blocked) {
            log("preload ignoré (${decision.reason})")
            return
        }

        // Le verrou se pose juste avant l'appel. S'il échoue, le traitement
        // ci-dessous le libère aussitôt.
        loading = true
        loadingStartedAtMs = System.currentTimeMillis()
        // This load replaces a retry still pending from an earlier failure.
        main.removeCallbacks(retryRunnable)
        _loadState.value = StartIoInterstitialLoadState.LOADING
        log("preload (interstitiel)")
        // Une exception levée par le SDK ne doit pas faire planter l'application.
        val started = runCatching {
            val staAd = StartAppAd(ctx)
            // Assigned before loadAd returns; the not-ready discard above skips this ad while
            // loading is true.
            loadedAd = staAd
            staAd.loadAd(
                StartAppAd.AdMode.AUTOMATIC,
                object : AdEventListener {
                    override fun onReceiveAd(ad: Ad) {
                        loading = false
                        loadingStartedAtMs = 0L
                        loadedAtMs = System.currentTimeMillis()
                        // A successful load refills the retry budget.
                        retriesLeft = MAX_RETRIES
                        _loadState.value = StartIoInterstitialLoadState.READY
                        log("loaded (ready)")
                    }

                    override fun onFailedToReceiveAd(ad: Ad?) {
                        loading = false
                        loadingStartedAtMs = 0L
                        loadedAd = null
                        val motif = runCatching { ad?.errorMessage }.getOrNull()
                        val failure = StartIoAdPolicy.classifyFailure(motif)
                        _loadState.value = StartIoInterstitialLoadState.FAILED
                        log("failed (${failure.name})${if (motif.isNullOrBlank()) "" else " — $motif"}")
                        scheduleRetry()
                    }
                },
            )
        }
        // The listener may never be called if the constructor or loadAd throws, so the lock must
        // be released here.
        if (started.isFailure) {
            // Échec local (exception levée par le SDK) : on libère le verrou et
            // l'on planifie une relance.
            loading = false
            loadingStartedAtMs = 0L
            loadedAd = null
            _loadState.value = StartIoInterstitialLoadState.FAILED
            log("failed (exception locale)")
            scheduleRetry()
        }
    }

    /**
     * Retour au premier plan : écarte une annonce en cache invalide ou trop
     * ancienne, puis procède à un préchargement.
     */
    fun onForeground(context: Context) {
        val ctx = context.applicationContext
        appContext = ctx

        // Une présentation est en cours : rien ne doit interférer avec elle.
        if (showing) return

        // Une annonce non prête ou plus ancienne que [CACHE_TTL_MS] est écartée.
        val ageMs = if (loadedAtMs == 0L) Long.MAX_VALUE
                    else System.currentTimeMillis() - loadedAtMs
        // CACHE_TTL_MS is 600 000 ms, so an ad loaded 11 minutes earlier (660 000 ms) is dropped.
        // A loadedAtMs of 0 gives Long.MAX_VALUE, which always exceeds the TTL.
        if (loadedAd != null && (!isReady() || ageMs > CACHE_TTL_MS)) {
            log("onForeground : interstitiel invalide ou expiré — rechargement")
            loadedAd = null
            loadedAtMs = 0L
            _loadState.value = StartIoInterstitialLoadState.IDLE
        }
        preload(ctx)
    }

    /**
     * Planifie une nouvelle tentative de préchargement après un échec. Consomme
     * une place de [retriesLeft] ; une fois le budget épuisé, on s'arrête. Le
     * [Handler.removeCallbacks] évite d'empiler plusieurs relances.
     */
    private fun scheduleRetry() {
        // With MAX_RETRIES at 2, the first two consecutive failures each schedule a retry 30 s
        // later. The third stops retries until onReceiveAd or onConsentResolved refills the
        // budget.
        if (retriesLeft <= 0) {
            log("retry épuisé — arrêt temporaire des demandes")
            return
        }
        retriesLeft--
        log("retry dans ${RETRY_DELAY_MS} ms")
        main.removeCallbacks(retryRunnable)
        main.postDelayed(retryRunnable, RETRY_DELAY_MS)
    }

    /**
     * Consentement connu : réinitialise le budget de relances et lance un
     * préchargement.
     */
    fun onConsentResolved(context: Context) {
        // Refilled before preload, so failures of this new load can be retried.
        retriesLeft = MAX_RETRIES
        preload(context)
    }

    /**
     * Consentement refusé : aucune demande d'annonce n'a le droit de partir. On
     * annule une éventuelle relance planifiée, on vide le cache et le verrou de
     * chargement, et on repasse en IDLE.
     */
    fun onConsentDenied() {
        main.removeCallbacks(retryRunnable)
        // Zero budget means a failure callback that still arrives cannot schedule a retry.
        retriesLeft = 0
        loadedAd = null
        loadedAtMs = 0L
        loading = false
        loadingStartedAtMs = 0L
        _loadState.value = StartIoInterstitialLoadState.IDLE
        log("consent refusé — aucune demande d'annonce")
    }

    /**
     * Tente d'afficher l'annonce préchargée si toutes les barrières sont ouvertes.
     * Retourne `true` si une présentation a été déclenchée.
     *
     * @param onFinished retour différé exécuté sur le thread principal à la
     *   fermeture de l'annonce ou en cas d'échec d'affichage (`true` si l'annonce
     *   a été fermée normalement).
     */
    fun showIfReady(
        context: Context,
        trigger: StartIoInterstitialTrigger,
        onFinished: ((Boolean) -> Unit)? = null,
    ): Boolean {
        // Un déclencheur désactivé ne prend aucune réservation.
        if (!StartIoPlacementPolicy.isInterstitialTriggerEnabled(trigger)) return false
        val ctx = context.applicationContext
        appContext = ctx

        // Une présentation marquée en cours sans watchdog actif est orpheline :
        // on la libère avant de tester les conditions d'accès.
        if (showing && watchdog == null) {
            // When the watchdog fires, it nulls itself but leaves showing and cooldownHeld set.
            // This is where that leftover state gets cleared.
            showing = false
            if (cooldownHeld) {
                cooldownHeld = false
                AdFrequencyController.release()
            }
            log("libération d'une réservation orpheline")
        }

        // The cooldown is passed as Allowed so a show refused for another reason never holds a
        // cooldown reservation.
        val decision = StartIoAdPolicy.canShow(
            true,
            AdsGate.areAdsEnabled(),
            consentAllowsAds(ctx),
            isReady(),
            // Le cooldown est acquis séparément, plus bas.
            CooldownDecision.Allowed,
        )
        if (decision is StartIoAdDecision.Blocked) {
            log("show ignoré ($trigger : ${decision.reason})")
            // Annonce non prête : on relance un préchargement pour la suivante.
            if (decision.reason == StartIoAdBlockReason.AD_NOT_READY) preload(ctx)
            return false
        }

        // Réservation du créneau de cooldown de l'interstitiel.
        val cooldown = AdFrequencyController.tryAcquireInterstitial()
        if (cooldown is CooldownDecision.Blocked) {
            log(
                "show ignoré ($trigger : ${cooldown.reason}, ${cooldown.remainingMs} ms)",
            )
            return false
        }

        val ad = loadedAd
        // Si l'objet a été consommé entre-temps, la réservation est libérée
        // immédiatement.
        if (ad == null) {
            // The slot was acquired but cooldownHeld is not set yet, so it is released here
            // directly.
            AdFrequencyController.release()
            log("show ignoré ($trigger : annonce indisponible)")
            return false
        }

        // Flags are set before showAd so a callback arriving during showAd already sees an active
        // presentation.
        cooldownHeld = true
        showing = true
        // L'annonce est consommée (une annonce ne s'affiche qu'une fois).
        loadedAd = null
        loadedAtMs = 0L
        _loadState.value = StartIoInterstitialLoadState.IDLE
        // Reset so this call's onFinished can be delivered even if an earlier one already was.
        continuationDelivered = false
        continueAfterAd = onFinished

        log("show ($trigger)")
        // If the SDK answers after the watchdog fired, finishShow still clears showing and
        // releases the cooldown. The continuation is not delivered a second time.
        watchdog = Runnable {
            watchdog = null
            log("show_failed (garde-fou : aucune réponse du SDK)")
            deliverContinuation(false)
        }
            .also { main.postDelayed(it, SHOW_WATCHDOG_MS) }

        val shown = runCatching {
            ad.showAd(object : AdDisplayListener {
                override fun adDisplayed(ad: Ad) = log("impression")
                override fun adClicked(ad: Ad) = log("click")
                override fun adHidden(ad: Ad) {
                    log("closed")
                    finishShow(true)
                }

                override fun adNotDisplayed(ad: Ad) {
                    val motif = runCatching { ad.errorMessage }.getOrNull()
                    log("show_failed (${StartIoAdPolicy.classifyFailure(motif).name})")
                    finishShow(false)
                }
            })
        }.getOrElse {
            log("show_failed (exception locale)")
            finishShow(false)
            false
        }
        if (!shown) {
            log("show_failed (affichage refusé par le SDK)")
            finishShow(false)
        }
        // true means onFinished will be called. A failed display still returns true, followed by
        // onFinished(false).
        return true
    }

    // Conclut une présentation (fermeture ou échec) : annule le watchdog, libère
    // la réservation de cooldown, livre le retour différé, puis précharge la
    // suivante.
    private fun finishShow(displayed: Boolean) {
        // Reached when no presentation is marked active. A held cooldown is still released and a
        // pending continuation is still delivered before preloading.
        if (!showing) {
            if (cooldownHeld) {
                cooldownHeld = false
                AdFrequencyController.release()
            }
            deliverContinuation(displayed)
            appContext?.let { preload(it) }
            return
        }
        showing = false
        watchdog?.let(main::removeCallbacks)
        watchdog = null
        if (cooldownHeld) {
            cooldownHeld = false
            AdFrequencyController.release()
        }
        deliverContinuation(displayed)
        appContext?.let { preload(it) }
    }

    // Livre le retour différé au plus une fois, sur le thread principal.
    private fun deliverContinuation(displayed: Boolean) {
        // With no continuation registered, or one already delivered, nothing is posted.
        val continuation = continueAfterAd ?: return
        if (continuationDelivered) return
        continuationDelivered = true
        continueAfterAd = null
        // Posted rather than called, so the continuation runs after showIfReady returns, even when
        // showAd fails synchronously.
        main.post { continuation(displayed) }
    }
}
