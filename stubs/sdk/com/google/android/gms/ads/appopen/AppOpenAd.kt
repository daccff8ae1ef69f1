// Stand-in for Google Mobile Ads' app-open ad, used because the real SDK is a proprietary ad
// service that is not available here.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.showBlank

/** A blank app-open ad: loads at once, shows as shown then dismissed, on the main looper. */
class AppOpenAd private constructor() {

    /** Result of an app-open load. */
    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) = Unit
        open fun onAdFailedToLoad(error: LoadAdError) = Unit
    }

    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) = showBlank(fullScreenContentCallback)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(AppOpenAd()) }
        }
    }
}
