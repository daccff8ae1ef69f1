// Stand-in for the Start.io SDK's banner, used because the real SDK is a proprietary ad service
// that is not available here.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout

/** Events of a banner. */
interface BannerListener {
    fun onReceiveAd(view: View)
    fun onFailedToReceiveAd(view: View)
    fun onImpression(view: View)
    fun onClick(view: View)
}

/** A blank banner view; [loadAd] reports it loaded on the main looper. */
class Banner(context: Context, private val listener: BannerListener) : FrameLayout(context) {

    fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener.onReceiveAd(this) }
    }
}
