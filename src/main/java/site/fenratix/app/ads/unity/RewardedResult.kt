package site.fenratix.app.ads.unity

/** Terminal classification of a reward attempt. */
sealed interface RewardedResult {
    /** The ad completed; [rewardSignalled] tells whether a reward was signalled. */
    data class Completed(val rewardSignalled: Boolean) : RewardedResult

    /** The ad was skipped. */
    data object Skipped : RewardedResult

    /** The outcome could not be determined. */
    data object Unknown : RewardedResult

    /** The attempt failed with the given code and message. */
    data class Failed(val code: Int, val message: String?) : RewardedResult
}
