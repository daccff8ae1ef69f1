// Stand-in for the Start.io SDK's StartAppAd, used because the real SDK is a proprietary ad service
// that is not available here.
package com.startapp.sdk.adsbase

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import com.startapp.sdk.adsbase.adlisteners.VideoListener

/**
 * A full-screen ad with nothing to show. A load succeeds at once (unless
 * [StartAppTestSwitch.failAdLoads] is set) and a show reports displayed then hidden; every callback
 * is posted on the main looper.
 */
class StartAppAd(context: Context) : Ad() {

    /** Kind of ad to load. */
    enum class AdMode { AUTOMATIC, REWARDED_VIDEO }

    private val main = Handler(Looper.getMainLooper())
    private var mode = AdMode.AUTOMATIC
    private var videoListener: VideoListener? = null

    fun setVideoListener(listener: VideoListener) {
        videoListener = listener
    }

    fun loadAd(mode: AdMode, listener: AdEventListener) {
        this.mode = mode
        state = AdState.LOADING
        main.post {
            if (StartAppTestSwitch.failAdLoads) {
                state = AdState.IDLE
                errorMessage = "no fill (test switch)"
                listener.onFailedToReceiveAd(this)
            } else {
                state = AdState.READY
                errorMessage = null
                listener.onReceiveAd(this)
            }
        }
    }

    /** Shows the loaded ad once; false when none is ready. A rewarded video plays to its end. */
    fun showAd(listener: AdDisplayListener): Boolean {
        if (state != AdState.READY) return false
        state = AdState.IDLE
        main.post {
            listener.adDisplayed(this)
            if (mode == AdMode.REWARDED_VIDEO) videoListener?.onVideoCompleted()
            listener.adHidden(this)
        }
        return true
    }
}
