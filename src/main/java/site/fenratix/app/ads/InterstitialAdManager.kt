/*
 * Holds at most one preloaded AdMob interstitial in process-wide state and shows it no sooner than
 * a minimum interval after the last show ended. loadAd fills the slot, and showIfReady empties it
 * before showing. Dismissal records the time, runs the caller's callback and loads the next ad.
 * Both entry points do nothing when AdsGate reports ads disabled.
 */
package site.fenratix.app.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * InterstitialAdManager – lädt eine Full-Screen-Ad und zeigt sie, höchstens einmal pro Minute.
 */
object InterstitialAdManager {

    private var interstitialAd: InterstitialAd? = null
    private var isLoading = false
    private const val TAG = "AdMob"
    private var lastShownAtMs: Long = 0L

    fun loadAd(context: Context) {
        if (!AdsGate.areAdsEnabled()) return
        // This prevents parallel loads and the replacement of a held ad; a failed load only clears
        // the flag, so a retry needs another call.
        if (isLoading || interstitialAd != null) return
        isLoading = true
        val request = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            AdConfig.interstitialUnitId,
            request,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    isLoading = false
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    isLoading = false
                }
            }
        )
    }

    fun isReady(): Boolean = interstitialAd != null

    fun showIfReady(activity: Activity, onDismiss: (() -> Unit)? = null) {
        if (!AdsGate.areAdsEnabled()) return
        // Because lastShownAtMs starts at 0, the first show passes; with a 60000 ms interval, a
        // call 30000 ms after a dismissal returns early.
        if (System.currentTimeMillis() - lastShownAtMs < AdConfig.INTERSTITIAL_MIN_INTERVAL_MS) return
        val ad = interstitialAd ?: return

        interstitialAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                lastShownAtMs = System.currentTimeMillis()
                onDismiss?.invoke()
                loadAd(activity)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                // A failed show starts the cooldown too but triggers no reload.
                lastShownAtMs = System.currentTimeMillis()
                onDismiss?.invoke()
            }
        }

        runCatching {
            ad.show(activity)
        }
    }
}
