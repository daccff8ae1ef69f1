// Stand-in for the Start.io SDK's ad listeners, used because the real SDK is a proprietary ad
// service that is not available here.
package com.startapp.sdk.adsbase.adlisteners

import com.startapp.sdk.adsbase.Ad

/** Result of a load. */
interface AdEventListener {
    fun onReceiveAd(ad: Ad)
    fun onFailedToReceiveAd(ad: Ad?)
}

/** Events of a show. */
interface AdDisplayListener {
    fun adDisplayed(ad: Ad)
    fun adClicked(ad: Ad)
    fun adHidden(ad: Ad)
    fun adNotDisplayed(ad: Ad)
}

/** Told when a rewarded video has played to its end. */
interface VideoListener {
    fun onVideoCompleted()
}
