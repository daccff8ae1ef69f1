/*
 * Preloads one rewarded video at a time, shows it, and turns the SDK listener callbacks into a
 * single StartIoRewardResult. preload asks StartIoAdPolicy whether a request is allowed, keeps the
 * ad in loadedAd and reports progress through loadState; each failure schedules a delayed retry on
 * the main Handler, limited by a counter that a successful load resets. showIfReady claims the ad,
 * arms a watchdog, and sends each ending it handles (hidden, not displayed, exception, refusal or
 * timeout) through finishShow, which delivers the stored callback at most once and starts the next
 * preload.
 */
package site.fenratix.app.ads.startio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import com.startapp.sdk.adsbase.adlisteners.VideoListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import site.fenratix.app.ads.AdsGate

/**
 * Pré-charge et affiche les annonces vidéo **récompensées** Start.io.
 *
 * Contrat :
 * - [showIfReady] retourne `false` si rien n'est pré-chargé ;
 * - la récompense n'est accordée que si la vidéo est allée au bout
 *   (`VideoListener.onVideoCompleted`) puis la fermeture est reçue ;
 * - un seul callback par affichage ;
 * - préchargement redéclenché après chaque fermeture.
 */
object StartIoRewardedAdManager {

    private const val TAG = "StartIo"
    /**
     * Time after showAd before the watchdog releases showing and delivers a result, if no closing
     * callback has arrived by then.
     */
    private const val CALLBACK_WATCHDOG_MS = 45_000L
    private const val RETRY_DELAY_MS = 30_000L

    private val main = Handler(Looper.getMainLooper())
    private var appContext: Context? = null
    @Volatile
    private var loadedAd: StartAppAd? = null
    @Volatile
    private var loading = false
    /**
     * Retries left; decremented for each scheduled retry and reset on any successful load, so a
     * run of failures gets at most PRELOAD_RETRY_COUNT retries.
     */
    private var retriesLeft = StartIoConfig.PRELOAD_RETRY_COUNT
    @Volatile
    private var showing = false
    /**
     * Set by the VideoListener and cleared at the start of each show; it decides between Earned
     * and ClosedWithoutReward when the ad closes or the watchdog fires.
     */
    @Volatile
    private var videoCompleted = false
    private var resultPending: ((StartIoRewardResult) -> Unit)? = null
    /**
     * Together with resultPending, keeps the caller's callback to one call per show even when
     * several ending paths fire.
     */
    private var resultDelivered = false
    private var watchdog: Runnable? = null

    private val _loadState = MutableStateFlow(StartIoRewardedLoadState.IDLE)
    val loadState: StateFlow<StartIoRewardedLoadState> = _loadState.asStateFlow()

    private fun log(message: String) {
        if (StartIoConfig.debugLogs) Log.d(TAG, message)
    }

    /**
     * Any exception while reading the SDK state counts as not ready.
     */
    val isReady: Boolean
        get() = runCatching { loadedAd?.state == Ad.AdState.READY }.getOrDefault(false)

    val isShowing: Boolean get() = showing

    /**
     * Pré-charge une annonce récompensée. Ignoré si déjà prêt / en chargement,
     * si les annonces sont désactivées ou sans consentement.
     */
    fun preload(context: Context) {
        val app = context.applicationContext
        appContext = app
        val decision = StartIoAdPolicy.canRequest(
            featureEnabled = true,
            adsEnabled = AdsGate.areAdsEnabled(),
            consentAllowed = consentAllowsAds(app),
            alreadyLoaded = isReady,
            loading = loading,
        )
        if (decision is StartIoAdDecision.Blocked) {
            log("rewarded preload ignoré (${decision.reason})")
            return
        }
        // Set before the SDK call so that a second preload during this load is blocked by
        // canRequest.
        loading = true
        _loadState.value = StartIoRewardedLoadState.LOADING
        log("preload (rewarded)")
        runCatching {
            val ad = StartAppAd(app)
            // The listener is attached before loading so that a video completion during the later
            // show is recorded on this same ad object.
            ad.setVideoListener(object : VideoListener {
                override fun onVideoCompleted() {
                    videoCompleted = true
                    log("rewarded (video completed)")
                }
            })
            // Stored before loadAd runs; isReady stays false until the SDK reports the READY
            // state.
            loadedAd = ad
            ad.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, object : AdEventListener {
                override fun onReceiveAd(receivedAd: Ad) {
                    loading = false
                    retriesLeft = StartIoConfig.PRELOAD_RETRY_COUNT
                    _loadState.value = StartIoRewardedLoadState.READY
                    log("rewarded loaded (ready)")
                }

                override fun onFailedToReceiveAd(failedAd: Ad?) {
                    loading = false
                    loadedAd = null
                    val message = runCatching { failedAd?.errorMessage }.getOrNull()
                    val reason = StartIoAdPolicy.classifyFailure(message)
                    _loadState.value = StartIoRewardedLoadState.FAILED
                    log("rewarded failed (" + reason + ")" +
                        (if (message.isNullOrBlank()) "" else " — " + message))
                    scheduleRetry()
                }
            })
        }.onFailure {
            loading = false
            loadedAd = null
            _loadState.value = StartIoRewardedLoadState.FAILED
            log("rewarded failed (exception locale)")
            scheduleRetry()
        }
    }

    /**
     * Clears loading first so that canRequest does not block the retry; does nothing if no context
     * was ever captured.
     */
    private val retryRunnable = Runnable {
        appContext?.let {
            loading = false
            preload(it)
        }
    }

    private fun scheduleRetry() {
        if (retriesLeft <= 0) {
            log("rewarded retry épuisé — arrêt temporaire des demandes")
            return
        }
        retriesLeft--
        log("rewarded retry dans ${RETRY_DELAY_MS} ms")
        // Removing the queued runnable keeps at most one retry pending, though the counter is
        // still decremented when an earlier retry is replaced.
        main.removeCallbacks(retryRunnable)
        main.postDelayed(retryRunnable, RETRY_DELAY_MS)
    }

    /**
     * Affiche l'annonce si elle est prête ; sinon appelle [onResult] avec
     * [StartIoRewardResult.NotAvailable] et retourne `false`.
     */
    fun showIfReady(context: Context, onResult: (StartIoRewardResult) -> Unit): Boolean {
        val app = context.applicationContext
        appContext = app
        // Garde-fou anti-interférence : si `showing` est resté levé mais que le
        // watchdog associé n'existe plus, c'était un état orphelin — on libère.
        if (showing && watchdog == null) {
            showing = false
            log("rewarded : libération d'une réservation orpheline")
        }
        if (!AdsGate.areAdsEnabled() || !consentAllowsAds(app)) {
            log("rewarded show ignoré (non autorisé)")
            onResult(StartIoRewardResult.NotAvailable)
            return false
        }
        // A rewarded show is also refused while an interstitial is on screen.
        if (showing || StartIoInterstitialAdManager.isShowing()) {
            log("rewarded show ignoré (annonce déjà affichée)")
            onResult(StartIoRewardResult.NotAvailable)
            return false
        }
        val ad = loadedAd
        if (ad == null || !isReady) {
            log("rewarded show ignoré (pas prêt)")
            // A show that is not ready also requests a preload, which canRequest blocks if a load
            // is already running.
            preload(app)
            onResult(StartIoRewardResult.NotAvailable)
            return false
        }
        showing = true
        videoCompleted = false
        // Claiming the ad here means it cannot be shown twice, and the preload started by
        // finishShow is not blocked as already loaded.
        loadedAd = null
        _loadState.value = StartIoRewardedLoadState.IDLE
        resultDelivered = false
        resultPending = onResult
        log("rewarded show")
        // Garde-fou : si le SDK ne rappelle jamais, l'affichage est libéré
        // après le délai et le résultat est livré.
        val guard = Runnable {
            watchdog = null
            log("rewarded show_failed (garde-fou : aucune réponse du SDK)")
            finishShow(null)
        }
        watchdog = guard
        main.postDelayed(guard, CALLBACK_WATCHDOG_MS)
        val displayed = runCatching {
            ad.showAd(object : AdDisplayListener {
                override fun adDisplayed(shownAd: Ad) {
                    log("rewarded impression")
                }

                override fun adClicked(shownAd: Ad) {
                    log("rewarded click")
                }

                override fun adHidden(shownAd: Ad) {
                    log("rewarded closed")
                    finishShow(StartIoRewardResult.fromClosedAd(videoCompleted))
                }

                override fun adNotDisplayed(shownAd: Ad) {
                    val message = runCatching { shownAd.errorMessage }.getOrNull()
                    log("rewarded show_failed (" +
                        StartIoAdPolicy.classifyFailure(message) + ")")
                    finishShow(StartIoRewardResult.Failed(
                        StartIoAdPolicy.classifyFailure(message)))
                }
            })
        }.getOrElse {
            log("rewarded show_failed (exception locale)")
            finishShow(StartIoRewardResult.Failed(StartIoFailure.UNKNOWN))
            false
        }
        // With a refused display, finishShow(null) resolves from videoCompleted, which was just
        // reset, so the caller gets ClosedWithoutReward.
        if (!displayed) {
            log("rewarded show_failed (affichage refusé par le SDK)")
            finishShow(null)
        }
        // Returns true even when the display failed; the outcome reaches the caller only through
        // onResult.
        return true
    }

    /**
     * Termine l'affichage : appelle le callback une seule fois, puis précharge
     * l'annonce suivante.
     */
    private fun finishShow(result: StartIoRewardResult?) {
        // A null result, from the watchdog or a refused display, is resolved from videoCompleted,
        // so a video that completed before the timeout still yields Earned.
        val resolved = result ?: StartIoRewardResult.fromClosedAd(videoCompleted)
        // A later ending after the show was released finds the callback already consumed, so
        // nothing new is delivered, but a preload is still requested.
        if (!showing) {
            // Déjà terminé (adNotDisplayed suivi de adHidden, etc.)
            deliverResult(resolved)
            appContext?.let(::preload)
            return
        }
        showing = false
        watchdog?.let(main::removeCallbacks)
        watchdog = null
        deliverResult(resolved)
        appContext?.let(::preload)
    }

    private fun deliverResult(result: StartIoRewardResult) {
        val callback = resultPending
        if (callback == null || resultDelivered) return
        resultDelivered = true
        resultPending = null
        // Posted instead of called inline, so the callback runs after finishShow has cleared
        // showing and requested the next preload.
        main.post { callback(result) }
    }
}
