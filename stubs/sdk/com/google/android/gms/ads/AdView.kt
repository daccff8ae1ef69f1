// Stand-in for Google Mobile Ads' banner view, used because the real SDK is a proprietary ad
// service that is not available here.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

/** Size of a banner. */
class AdSize private constructor() {
    companion object {
        @JvmField
        val BANNER = AdSize()
    }
}

/** A blank banner view: it loads at once and holds nothing to pause or free. */
class AdView(context: Context) : View(context) {

    var adUnitId: String? = null

    fun setAdSize(size: AdSize) = Unit

    fun loadAd(request: AdRequest) = Unit

    fun resume() = Unit

    fun pause() = Unit

    fun destroy() = Unit
}
