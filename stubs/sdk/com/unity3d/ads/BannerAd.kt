// Stand-in for the Unity Ads SDK's banner, used because the real SDK is a proprietary ad service
// that is not available here.
package com.unity3d.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/** Size of a banner. */
class BannerSize private constructor() {
    companion object {
        @JvmStatic
        val standard = BannerSize()
    }
}

/** What a banner load asks for; the stand-in has no use for it. */
class BannerConfiguration private constructor() {
    class Builder(placementId: String, size: BannerSize, showListener: BannerShowListener) {
        fun build() = BannerConfiguration()
    }
}

/** A blank banner: [view] is an empty View; it never expires. */
class BannerAd private constructor(val view: View) {

    fun setOnAdExpired(listener: (BannerAd) -> Unit) = Unit

    companion object {
        /** Loads at once and reports the banner on the main looper. */
        @JvmStatic
        fun load(configuration: BannerConfiguration, listener: LoadListener<BannerAd>) {
            Handler(Looper.getMainLooper()).post {
                listener.onAdLoaded(BannerAd(View(applicationContext())), null)
            }
        }

        /** The load takes no context, so the view is built on the running application's. */
        private fun applicationContext(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
}
