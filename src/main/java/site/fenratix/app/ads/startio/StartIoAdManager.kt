package site.fenratix.app.ads.startio

import android.content.Context
import android.util.Log
import com.startapp.sdk.adsbase.StartAppSDK

/**
 * Façade unique d'accès au SDK Start.io — toute la logique publicitaire Start.io passe par ici.
 *
 * Périmètre : initialisation, gestion du consentement, interstitiel
 * (y compris avant un téléchargement) et rewarded.
 */
object StartIoAdManager {

    private const val TAG = "StartIo"

    private fun log(message: String) {
        // Messages are dropped entirely unless StartIoConfig.debugLogs is true.
        if (StartIoConfig.debugLogs) Log.d(TAG, message)
    }

    /**
     * Journalise la version du SDK Start.io ; aucune annonce n'est demandée tant
     * que le consentement n'est pas résolu.
     */
    fun init(context: Context) {
        // runCatching keeps init from throwing if the version lookup fails; the log then shows
        // null.
        val sdkVersion = runCatching { StartAppSDK.getVersion() }.getOrNull()
        log("init (production) — SDK Start.io $sdkVersion, annonces réelles — ctx=${context.packageName}")
        log("consentement en attente — aucune annonce ne sera demandée avant")
    }

    /**
     * Appelé une fois le consentement connu. Le transmet à Start.io via
     * [applyConsent], puis :
     *   - consent ACCORDÉ → prévient l'interstitiel pour qu'il se précharge ;
     *   - consent REFUSÉ → prévient l'interstitiel du refus.
     */
    fun onConsentResolved(context: Context, consentGranted: Boolean) {
        // Consent reaches the SDK before the interstitial manager is told, so any preload it
        // starts follows the consent call.
        applyConsent(context, consentGranted)
        if (consentGranted) {
            log("consent accordé — préchargement autorisé")
            StartIoInterstitialAdManager.onConsentResolved(context)
        } else {
            log("consent refusé — aucune annonce ne sera demandée")
            StartIoInterstitialAdManager.onConsentDenied()
        }
    }

    /**
     * Transmet le signal de consentement au SDK Start.io ; un échec est ignoré
     * sans interrompre le flux de confidentialité.
     */
    fun applyConsent(context: Context, consentGranted: Boolean) {
        runCatching {
            // The timestamp is taken at call time, not when the user answered.
            StartAppSDK.setUserConsent(
                /* context  = */ context.applicationContext,
                /* consent  = */ "pas",
                /* consentTimeMillis = */ System.currentTimeMillis(),
                /* consentGiven = */ consentGranted
            )
        }.onFailure {
            // Repli silencieux : aucun impact sur le flux utilisateur.
            log("consentement : transmission impossible (aucune conséquence utilisateur)")
        }
    }

    /** Précharge l'interstitiel. */
    fun preloadInterstitial(context: Context) = StartIoInterstitialAdManager.preload(context)

    fun isInterstitialReady(): Boolean = StartIoInterstitialAdManager.isReady()

    /** Affiche l'interstitiel s'il est prêt. */
    fun showInterstitial(
        context: Context,
        trigger: StartIoInterstitialTrigger,
        onFinished: ((Boolean) -> Unit)? = null
    ): Boolean = StartIoInterstitialAdManager.showIfReady(context, trigger, onFinished)

    /** Prépare une annonce avant qu'un gestionnaire de téléchargement ne prenne la main. */
    fun prepareDownloadInterstitial(context: Context) {
        // Waking the interstitial manager is skipped when no interstitial placement is enabled.
        if (StartIoPlacementPolicy.hasEnabledInterstitialPlacement()) {
            StartIoInterstitialAdManager.onForeground(context)
        }
    }

    /** Délègue la demande d'annonce liée à un téléchargement au flux dédié. */
    fun requestAdForDownload(
        context: Context,
        onOutcome: (StartIoDownloadAdOutcome) -> Unit
    ) {
        StartIoDownloadAdFlow.start(context, onOutcome)
    }

    /** Annule la demande d'annonce liée à un téléchargement. */
    fun cancelDownloadAdRequest() {
        StartIoDownloadAdFlow.cancel()
    }

    fun preloadRewarded(context: Context) = StartIoRewardedAdManager.preload(context)

    fun isRewardedReady(): Boolean = StartIoRewardedAdManager.isReady

    fun showRewarded(context: Context, onResult: (StartIoRewardResult) -> Unit): Boolean =
        StartIoRewardedAdManager.showIfReady(context, onResult)
}
