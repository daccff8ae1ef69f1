package site.fenratix.app.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import site.fenratix.app.MainActivity
import site.fenratix.app.ads.startio.StartIoAdManager
import site.fenratix.app.ads.startio.StartIoInterstitialTrigger

/**
 * Activity lifecycle hooks for full-screen ads.
 *
 *  - First resume: requests UMP consent once, then passes the result to Start.io
 *    and preloads App Open and interstitial ads.
 *  - Return from background (first start after all activities stopped): shows the
 *    Start.io foreground interstitial, only on [MainActivity].
 */
class AppOpenLifecycleObserver : Application.ActivityLifecycleCallbacks {

    private var firstForegroundHandled = false
    /**
     * Started minus stopped activities. 0 means none is started, i.e. the app is in the
     * background.
     */
    private var startedCount = 0

    // ── remaining lifecycle callbacks ────────────────────────────────────────
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) {
        // Clamped so that an extra stop cannot drive the count negative, for example from an
        // activity started before this observer was registered.
        startedCount = (startedCount - 1).coerceAtLeast(0)
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
    // ─────────────────────────────────────────────────────────────────────────

    override fun onActivityResumed(activity: Activity) {
        // Only the first resume in the process requests consent. Later resumes do nothing here.
        if (!firstForegroundHandled) {
            firstForegroundHandled = true
            // Start.io setup and the preloads wait until consent has resolved.
            AdMobManager.requestConsentIfNeeded(activity) { canRequest ->
                StartIoAdManager.onConsentResolved(activity, canRequest)
                AppOpenAdManager.loadAd(activity)
                InterstitialAdManager.loadAd(activity)
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // Read before incrementing, so this is true only for the start that moves the count from 0
        // to 1.
        val wasBackground = startedCount == 0
        startedCount++
        if (!wasBackground || !firstForegroundHandled) return
        // Do not show full-screen ads on every in-process activity start
        // (e.g. returning from Player → MainActivity).
        if (activity !is MainActivity) return
        // This is skipped on cold start because firstForegroundHandled is set in
        // onActivityResumed, which runs after onActivityStarted.
        StartIoAdManager.showInterstitial(activity, StartIoInterstitialTrigger.APP_FOREGROUND)
        // The download interstitial is prepared after the foreground show is attempted.
        StartIoAdManager.prepareDownloadInterstitial(activity)
    }
}
