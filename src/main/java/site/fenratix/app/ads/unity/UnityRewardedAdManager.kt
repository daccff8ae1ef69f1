package site.fenratix.app.ads.unity

import android.content.Context

import com.unity3d.ads.RewardedAd
import com.unity3d.ads.RewardedShowListener
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAdsError

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gestionnaire de la **pub récompensée Unity Ads**.
 *
 * L'affichage est désactivé : [showIfAvailable] signale toujours un échec.
 */
object UnityRewardedAdManager {

    private const val TAG = "UnityAds"

    private val _state = MutableStateFlow<UnityRewardedState>(UnityRewardedState.Idle)
    val state: StateFlow<UnityRewardedState> = _state.asStateFlow()

    private var rewarded: RewardedAd? = null

    /** Remis à faux à la réception du résultat de chargement. */
    private var loading = false

    /** Posé par onRewarded, lu par le callback de fin : voir RewardedResult.Completed. */
    private var rewardSignalled = false

    val isReady: Boolean get() = rewarded != null && _state.value == UnityRewardedState.Ready

    /** Le chargement est désactivé : ne fait rien. */
    fun loadIfNeeded() = Unit

    /** Fin d'affichage : remet l'état au repos, relance le chargement puis transmet le résultat. */
    private fun onRewardedResult(
        onResult: (RewardedResult) -> Unit,
        result: RewardedResult
    ) {
        // Only Showing is reset. The result is passed on last, so the caller already sees the
        // updated state.
        if (_state.value == UnityRewardedState.Showing) _state.value = UnityRewardedState.Idle
        loadIfNeeded()
        onResult(result)
    }

    private class LoadListener(private val owner: UnityRewardedAdManager) :
        com.unity3d.ads.LoadListener<RewardedAd> {
        override fun onAdLoaded(ad: RewardedAd?, error: UnityAdsError?) {
            loading = false
            if (ad != null) {
                rewarded = ad
                // The identity check keeps the expiry of an older ad from dropping a newer one;
                // the state still returns to Idle.
                ad.setOnAdExpired { expired ->
                    if (rewarded === expired) rewarded = null
                    _state.value = UnityRewardedState.Idle
                    owner.loadIfNeeded()
                }
                _state.value = UnityRewardedState.Ready
            } else {
                rewarded = null
                // With no error object, the code is -1 and the message is null.
                _state.value = UnityRewardedState.Failed(
                    code = error?.code ?: -1,
                    message = error?.message
                )
            }
        }
    }

    private class ShowCallback(
        private val owner: UnityRewardedAdManager,
        private val finish: (RewardedResult) -> Unit
    ) : RewardedShowListener {
        override fun onStarted(advert: RewardedAd) {}
        override fun onRewarded(advert: RewardedAd) {
            // This callback sets the flag before onCompleted runs, and onCompleted reads it to
            // build Completed.
            rewardSignalled = true
        }
        override fun onCompleted(advert: RewardedAd, finishState: ShowFinishState) {
            val result = when (finishState) {
                // Only COMPLETED carries the reward flag; SKIPPED and any other finish state carry
                // none.
                ShowFinishState.COMPLETED -> RewardedResult.Completed(rewardSignalled)
                ShowFinishState.SKIPPED -> RewardedResult.Skipped
                else -> RewardedResult.Unknown
            }
            finish(result)
        }

        override fun onFailed(advert: RewardedAd, error: UnityAdsError) {
            finish(RewardedResult.Failed(error.code, error.message))
        }

        override fun onClicked(advert: RewardedAd) {}
    }

    /**
     * La récompensée est désactivée : rien ne s'affiche et [onResult] reçoit
     * aussitôt un échec.
     */
    fun showIfAvailable(context: Context, onResult: (RewardedResult) -> Unit) {
        // This always reports a failure with code -1, so callers take their no-reward path right
        // away.
        onResult(RewardedResult.Failed(-1, "rewarded désactivé"))
    }

    /** Oublie la publicité chargée et revient à l'état initial. */
    fun clear() {
        rewarded = null
        loading = false
        // Resetting the flag keeps a reward signalled before clear from reaching a later Completed
        // result.
        rewardSignalled = false
        _state.value = UnityRewardedState.Idle
    }
}

/**
 * Vrai si la publicité récompensée est allée à son terme et que la récompense a été signalée.
 */
fun RewardedResult.isRewardEarned(): Boolean = this is RewardedResult.Completed && rewardSignalled
