// Stand-in for the Unity Ads SDK's full-screen ads, used because the real SDK is a proprietary ad
// service that is not available here.
package com.unity3d.ads

/** A blank interstitial; it never expires. */
class InterstitialAd private constructor() {
    fun setOnAdExpired(listener: (InterstitialAd) -> Unit) = Unit
}

/** A blank rewarded ad; it never expires. */
class RewardedAd private constructor() {
    fun setOnAdExpired(listener: (RewardedAd) -> Unit) = Unit
}
