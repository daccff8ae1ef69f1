/*
 * States the rewarded manager publishes through its StateFlow; clear resets it to Idle.
 */
package site.fenratix.app.ads.unity

/** État du gestionnaire de pub récompensée. */
sealed interface UnityRewardedState {
    data object Idle : UnityRewardedState
    data object Loading : UnityRewardedState
    data object Ready : UnityRewardedState
    data object Showing : UnityRewardedState
    /**
     * Code is -1 without an SDK error.
     */
    data class Failed(val code: Int, val message: String?) : UnityRewardedState
}
