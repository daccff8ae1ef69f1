@file:JvmName("UnityRewardedAdManagerKt")

package site.fenratix.app.ads.unity

/**
 * Vrai si la publicité récompensée est allée à son terme et que la récompense a été signalée.
 */
fun RewardedResult.isRewardEarned(): Boolean = this is RewardedResult.Completed && rewardSignalled
