package site.fenratix.app.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Manages loading and displaying AdMob App Open ads.
 *
 * Showing stays off while [AdConfig.APP_OPEN_ENABLED] is false.
 */
object AppOpenAdManager {

    private const val TAG = "AdMob"

    private var appOpenAd: AppOpenAd? = null
    private var isLoading = false
    private var isShowing = false
    private var lastShownAtMs: Long = 0L
    private var loadedAtMs: Long = 0L

    /**
     * Preloads an App Open ad. Safe to call repeatedly — no-ops while loading
     * or while a loaded ad is still fresh ([AdConfig.APP_OPEN_MAX_AGE_MS]).
     */
    fun loadAd(context: Context) {
        if (!AdsGate.areAdsEnabled()) return
        // isLoading prevents parallel loads. A fresh ad also stops a reload, while an ad 4 hours
        // old or older lets a new load start.
        if (isLoading || isAdAvailable()) return
        isLoading = true

        AppOpenAd.load(
            context,
            AdConfig.appOpenUnitId,
            AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    // Age is measured from this callback, not from when the request was sent.
                    loadedAtMs = System.currentTimeMillis()
                    isLoading = false
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    isLoading = false
                }
            }
        )
    }

    fun isAdAvailable(): Boolean {
        if (appOpenAd == null) return false
        val age = System.currentTimeMillis() - loadedAtMs
        // APP_OPEN_MAX_AGE_MS is 14_400_000. An ad loaded at time t counts as available until t +
        // 14_399_999.
        return age < AdConfig.APP_OPEN_MAX_AGE_MS
    }

    fun isShowingAd(): Boolean = isShowing

    /**
     * Shows [appOpenAd] if App Open ads are enabled, we are not premium and no ad is on screen.
     */
    fun showIfReady(activity: Activity) {
        if (!AdConfig.APP_OPEN_ENABLED) return
        if (!AdsGate.areAdsEnabled()) return
        if (isShowing) return
        // The local copy lets the null check and show() use the same instance.
        val ad = appOpenAd
        if (!isAdAvailable() || ad == null) {
            // A missing or stale ad triggers a load and nothing is shown this time. A later call
            // may show the new ad.
            loadAd(activity.applicationContext)
            return
        }
        // The callback is attached before show() so that both dismissal and show failure clear
        // isShowing.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                isShowing = false
                lastShownAtMs = System.currentTimeMillis()
                loadAd(activity)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                isShowing = false
                lastShownAtMs = System.currentTimeMillis()
            }

            override fun onAdShowedFullScreenContent() = Unit
        }
        // Set before show() so that an overlapping call returns early. This flag is separate from
        // the AdCooldown lock.
        isShowing = true
        // An App Open ad shows once: it is dropped here, so dismissal loads a new one.
        appOpenAd = null
        ad.show(activity)
    }
}
