// Stand-in for the Unity Ads SDK's listeners, used because the real SDK is a proprietary ad service
// that is not available here.
package com.unity3d.ads

/** Result of a load: the ad, or null and the error. */
interface LoadListener<T> {
    fun onAdLoaded(ad: T?, error: UnityAdsError?)
}

/** How a full-screen show ended. */
enum class ShowFinishState { COMPLETED, SKIPPED }

/** Events of an interstitial show. */
interface InterstitialShowListener {
    fun onStarted(advert: InterstitialAd)
    fun onCompleted(advert: InterstitialAd, finishState: ShowFinishState)
    fun onFailed(advert: InterstitialAd, error: UnityAdsError)
    fun onClicked(advert: InterstitialAd)
}

/** Events of a rewarded show. */
interface RewardedShowListener {
    fun onStarted(advert: RewardedAd)
    fun onRewarded(advert: RewardedAd)
    fun onCompleted(advert: RewardedAd, finishState: ShowFinishState)
    fun onFailed(advert: RewardedAd, error: UnityAdsError)
    fun onClicked(advert: RewardedAd)
}

/** Events of a banner show. */
interface BannerShowListener {
    fun onFailedToShow(bannerAd: BannerAd, error: UnityAdsError)
    fun onClicked(bannerAd: BannerAd)
    fun onImpression(bannerAd: BannerAd)
}
