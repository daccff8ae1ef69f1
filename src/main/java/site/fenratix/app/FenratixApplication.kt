package site.fenratix.app

import android.app.Application
import android.os.Build
import site.fenratix.app.ads.AdMobManager
import site.fenratix.app.ads.AppOpenLifecycleObserver
import site.fenratix.app.ads.startio.StartIoAdManager
import site.fenratix.app.core.analytics.AnalyticsManager
import site.fenratix.app.core.network.FenratixApiClient
import site.fenratix.app.core.prefs.AppPrefs
import site.fenratix.app.core.theme.ThemeManager
import site.fenratix.app.data.local.FavoritesStore
import site.fenratix.app.data.local.HistoryStore
import site.fenratix.app.download.DownloadNotification

/**
 * Application entry point: loads the stored preferences and lists, prepares the API client,
 * analytics and the download channel, then the ad SDKs. Consent and ad preloads wait for the
 * first resume (see [AppOpenLifecycleObserver]).
 */
class FenratixApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Stores first, so the first screen reads the saved theme, settings and lists.
        AppPrefs.init(this)
        ThemeManager.init(this)
        HistoryStore.init(this)
        FavoritesStore.init(this)

        FenratixApiClient.init(this)
        AnalyticsManager.start(this)

        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DownloadNotification.ensureChannel(this)
        }

        AdMobManager.initialize(this)
        StartIoAdManager.init(this)
        registerActivityLifecycleCallbacks(AppOpenLifecycleObserver())
    }
}
