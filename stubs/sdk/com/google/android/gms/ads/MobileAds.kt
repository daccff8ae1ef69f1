// Stand-in for Google Mobile Ads' MobileAds, used because the real SDK is a proprietary ad service
// that is not available here.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Told when the SDK is ready. */
fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

/** SDK entry point; there is nothing to set up, so it reports ready on the main looper. */
object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete() }
    }
}
