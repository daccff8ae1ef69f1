package site.fenratix.app.ads.unity

import android.content.Context

import com.unity3d.ads.InterstitialAd
import com.unity3d.ads.InterstitialShowListener
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAdsError

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import site.fenratix.app.ads.AdCooldown

/**
 * Gestionnaire de l'**interstitiel Unity Ads**.
 *
 * L'affichage est désactivé : [showIfAllowed] enchaîne directement sur la suite.
 */
object UnityInterstitialAdManager {

    private const val TAG = "UnityAds"

    private val _state = MutableStateFlow<UnityInterstitialState>(UnityInterstitialState.Idle)
    val state: StateFlow<UnityInterstitialState> = _state.asStateFlow()

    private var interstitial: InterstitialAd? = null

    /** Remis à faux à la réception du résultat de chargement. */
    private var loading = false

    /**
     * A show needs both a held ad and the Ready state; either one alone is not enough.
     */
    val isReady: Boolean get() = interstitial != null && _state.value == UnityInterstitialState.Ready

    /** Le chargement est désactivé : ne fait rien. */
    fun loadIfNeeded() = Unit

    private class LoadListener(private val owner: UnityInterstitialAdManager) :
        com.unity3d.ads.LoadListener<InterstitialAd> {
        override fun onAdLoaded(ad: InterstitialAd?, error: UnityAdsError?) {
            loading = false
            if (ad != null) {
                interstitial = ad
                // The identity check keeps the expiry of an older ad from dropping a newer one
                // loaded since; the state still returns to Idle.
                ad.setOnAdExpired { expired ->
                    if (interstitial === expired) interstitial = null
                    _state.value = UnityInterstitialState.Idle
                    owner.loadIfNeeded()
                }
                _state.value = UnityInterstitialState.Ready
            } else {
                interstitial = null
                // When the SDK gives no error object, the code is -1 and the message is null.
                _state.value = UnityInterstitialState.Failed(
                    code = error?.code ?: -1,
                    message = error?.message
                )
            }
        }
    }

    private class ShowCallback(
        private val finish: () -> Unit,
        private val onFinished: (() -> Unit)?
    ) : InterstitialShowListener {
        override fun onStarted(advert: InterstitialAd) {}
        /**
         * finish runs before onFinished, so the cooldown is released and the state reset before
         * the caller continues.
         */
        override fun onCompleted(advert: InterstitialAd, finishState: ShowFinishState) {
            // Quel que soit l'état de fin, la suite est déclenchée de la même façon.
            finish()
            onFinished?.invoke()
        }

        override fun onFailed(advert: InterstitialAd, error: UnityAdsError) {
            finish()
            onFinished?.invoke()
        }

        override fun onClicked(advert: InterstitialAd) {}
    }

    /**
     * L'interstitiel est désactivé : rien ne s'affiche et [onFinished] est appelé aussitôt.
     */
    fun showIfAllowed(context: Context, onFinished: (() -> Unit)? = null) {
        // Publicité retirée : aucune ne s'affiche, on enchaîne directement.
        onFinished?.invoke()
    }

    /** Fin d'affichage : libère l'espacement, remet l'état au repos et relance le chargement. */
    private fun onShowFinished() {
        AdCooldown.release()
        // Only a Showing state is reset, so a Ready or Failed state set in the meantime is kept.
        if (_state.value == UnityInterstitialState.Showing) {
            _state.value = UnityInterstitialState.Idle
        }
        loadIfNeeded()
    }

    /** Oublie la publicité chargée et revient à l'état initial. */
    fun clear() {
        // Clearing does not restart loading.
        interstitial = null
        loading = false
        _state.value = UnityInterstitialState.Idle
    }
}
