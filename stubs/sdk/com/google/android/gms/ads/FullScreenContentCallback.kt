// Stand-in for Google Mobile Ads' FullScreenContentCallback, used because the real SDK is a
// proprietary ad service that is not available here.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

/** Events of a full-screen show. */
abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() = Unit
    open fun onAdDismissedFullScreenContent() = Unit
    open fun onAdFailedToShowFullScreenContent(error: AdError) = Unit
}

/** Shows a blank full-screen ad: [callback] hears shown then dismissed, on the main looper. */
internal fun showBlank(callback: FullScreenContentCallback?) {
    Handler(Looper.getMainLooper()).post {
        callback?.onAdShowedFullScreenContent()
        callback?.onAdDismissedFullScreenContent()
    }
}
