/*
 * States the interstitial manager publishes through its StateFlow, starting from Idle.
 */
package site.fenratix.app.ads.unity

/** État du gestionnaire d'interstitiel. */
sealed interface UnityInterstitialState {
    data object Idle : UnityInterstitialState
    data object Loading : UnityInterstitialState
    data object Ready : UnityInterstitialState
    data object Showing : UnityInterstitialState
    /**
     * Code falls back to -1 without an SDK error.
     */
    data class Failed(val code: Int, val message: String?) : UnityInterstitialState
}
