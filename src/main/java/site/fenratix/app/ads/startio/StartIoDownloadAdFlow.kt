/*
 * Drives the ad shown before a download. It decides whether an ad is needed, shows a ready
 * interstitial at once, or requests a load and polls on the main looper until the ad is ready or a
 * bounded wait ends. Every branch first records an event in StartIoDownloadAdGate, then hands one
 * outcome to the caller through a once-only deliver wrapper. Polling state lives in the object,
 * and cancel removes a pending tick without delivering any outcome.
 */
package site.fenratix.app.ads.startio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import site.fenratix.app.ads.AdsGate

/**
 * Coordinateur observable du flux de pub téléchargement.
 */
object StartIoDownloadAdFlow {

    private const val TAG = "StartIo"
    /** Nombre max de demandes de chargement. */
    private const val MAX_LOAD_ATTEMPTS = 3
    /** Attente bornée après le tap (~10 s). */
    private const val MAX_WAIT_MS = 10_000L
    /**
     * Poll interval. With a 10 000 ms wait, this gives about 25 ticks before the deadline.
     */
    private const val POLL_MS = 400L

    /**
     * Ticks are posted here, so every poll and every retry preload runs on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * The tick currently posted, kept so stopPolling can remove it.
     */
    private var pollRunnable: Runnable? = null
    private var attempts = 0

    private fun log(message: String) {
        if (StartIoConfig.debugLogs) Log.d(TAG, message)
    }

    /**
     * Flux de téléchargement : prêt → affiche ;
     * sinon demande 1 chargement, réessaie selon l'état, et après attente bornée
     * débloque le téléchargement.
     */
    fun start(context: Context, onOutcome: (StartIoDownloadAdOutcome) -> Unit) {
        val ctx = context.applicationContext
        // Local to each call, so any second outcome for the same call is dropped.
        var delivered = false
        val deliver: (StartIoDownloadAdOutcome) -> Unit = { outcome ->
            if (!delivered) {
                delivered = true
                // Polling stops before the caller runs, so no tick can fire after an outcome.
                stopPolling()
                onOutcome(outcome)
            }
        }

        // 1. Gate (cœur logique) — Pas de pub → notifier le gate et signaler NOT_REQUIRED
        if (!StartIoPlacementPolicy.isBeforeDownloadPlacementEnabled() ||
            !AdsGate.areAdsEnabled() ||
            !consentAllowsAds(ctx)
        ) {
            log("ad: aucune publicité requise")
            // The gate is updated before the outcome, so observers already see the new state when
            // the caller reacts.
            StartIoDownloadAdGate.apply(StartIoDownloadAdEvent.NO_AD_REQUIRED)
            deliver(StartIoDownloadAdOutcome.NOT_REQUIRED)
            return
        }

        // 2. Interstitielle prête → affiche immédiatement
        if (StartIoInterstitialAdManager.isReady()) {
            show(ctx, deliver)
            return
        }

        // 3. Attente bornée
        attempts = 1
        // This first request counts as attempt 1.
        StartIoInterstitialAdManager.preload(ctx)
        log("ad: chargement demandé (attente max ${MAX_WAIT_MS} ms)")
        // Fixed once per call, and retries do not extend it.
        val deadline = System.currentTimeMillis() + MAX_WAIT_MS
        val tick = object : Runnable {
            override fun run() {
                // Cleared because this tick is no longer queued. schedule sets it again when the
                // tick reposts.
                pollRunnable = null
                // 4. Nouvelle demande après échec, limitée à MAX_LOAD_ATTEMPTS
                when {
                    StartIoInterstitialAdManager.isReady() -> show(ctx, deliver)
                    // Retries only after a reported FAILED state, and a load still in progress
                    // just waits. For example, failures at attempts 1 and 2 trigger requests 2 and
                    // 3, and a third failure falls through to the deadline check.
                    StartIoInterstitialAdManager.loadState.value == StartIoInterstitialLoadState.FAILED &&
                        attempts < MAX_LOAD_ATTEMPTS -> {
                        attempts++
                        log("ad: nouvelle demande ($attempts/$MAX_LOAD_ATTEMPTS)")
                        StartIoInterstitialAdManager.preload(ctx)
                        // Even after a retry request, the flow falls back once the deadline has
                        // passed.
                        if (System.currentTimeMillis() >= deadline) {
                            log("ad: indisponible après attente bornée — repli")
                            StartIoDownloadAdGate.apply(StartIoDownloadAdEvent.AD_UNAVAILABLE)
                            deliver(StartIoDownloadAdOutcome.UNAVAILABLE)
                        } else {
                            schedule(this)
                        }
                    }
                    System.currentTimeMillis() >= deadline -> {
                        log("ad: indisponible après attente bornée — repli")
                        StartIoDownloadAdGate.apply(StartIoDownloadAdEvent.AD_UNAVAILABLE)
                        deliver(StartIoDownloadAdOutcome.UNAVAILABLE)
                    }
                    else -> schedule(this)
                }
            }
        }
        schedule(tick)
    }

    /** Arrêt du polling (écran quitté / annulé). */
    fun cancel() {
        stopPolling()
    }

    private fun schedule(runnable: Runnable) {
        pollRunnable = runnable
        main.postDelayed(runnable, POLL_MS)
    }

    private fun stopPolling() {
        pollRunnable?.let(main::removeCallbacks)
        pollRunnable = null
    }

    /** Affiche la pub prête et met à jour le gate selon le résultat. */
    private fun show(ctx: Context, deliver: (StartIoDownloadAdOutcome) -> Unit) {
        // Recorded before showing. If showing fails, AD_UNAVAILABLE follows right after.
        StartIoDownloadAdGate.apply(StartIoDownloadAdEvent.AD_SHOWING)
        log("ad: affichage")
        val shown = StartIoInterstitialAdManager.showIfReady(
            ctx,
            StartIoInterstitialTrigger.BEFORE_DOWNLOAD,
        ) { closed ->
            if (closed) {
                log("ad: publicité fermée")
                StartIoDownloadAdGate.apply(StartIoDownloadAdEvent.AD_CLOSED)
                deliver(StartIoDownloadAdOutcome.CLOSED)
            } else {
                log("ad: échec d'affichage — repli")
                StartIoDownloadAdGate.apply(StartIoDownloadAdEvent.AD_UNAVAILABLE)
                deliver(StartIoDownloadAdOutcome.UNAVAILABLE)
            }
        }
        // showIfReady returned false, so nothing was shown and the flow falls back at once.
        if (!shown) {
            log("ad: affichage impossible — repli")
            StartIoDownloadAdGate.apply(StartIoDownloadAdEvent.AD_UNAVAILABLE)
            deliver(StartIoDownloadAdOutcome.UNAVAILABLE)
        }
    }
}
