/*
 * Drives StartIoInterstitialAdManager on Robolectric's main looper, with StartAppTestSwitch making
 * ad loads fail. Reflection reaches the manager's loadedAd and an ad's internal main Handler. Each
 * test starts from freshAdState with consent marked ready, and a collector counts each entry into
 * LOADING. Time moves only through pass, which advances the looper clock and runs the tasks that
 * come due. The package's wall-clock reads follow that clock too, so the watchdog, retry and
 * staleness checks all count the same milliseconds.
 */
package site.fenratix.app.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppTestSwitch
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import site.fenratix.app.ads.startio.StartIoInterstitialAdManager as Manager
import site.fenratix.app.ads.startio.StartIoInterstitialLoadState
import site.fenratix.app.ads.startio.StartIoInterstitialTrigger

/**
 * The interstitial manager's time-driven paths on the main looper: show watchdog, load retries,
 * stale loads. The manager package is instrumented so that its wall-clock reads follow the looper.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["site.fenratix.app.ads.startio"])
class StartIoInterstitialAdManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    /**
     * JUnit creates a new instance for each test, so the count starts at 0 every time.
     */
    private var loads = 0

    @Before
    fun fresh() {
        freshAdState()
        setConsentReady(true)
        // With the Unconfined dispatcher the collector runs at once on the emitting thread, and
        // StateFlow drops equal consecutive values, so each separate entry into LOADING is counted
        // once.
        scope.launch { Manager.loadState.collect { if (it == StartIoInterstitialLoadState.LOADING) loads++ } }
    }

    @After
    fun off() {
        StartAppTestSwitch.failAdLoads = false
        scope.cancel()
    }

    private fun pass(ms: Long) = looper.idleFor(Duration.ofMillis(ms))

    /**
     * The field is read with a null receiver, so it is static on the manager object.
     */
    private fun loadedAd() = Manager::class.java.getDeclaredField("loadedAd").apply { isAccessible = true }.get(null) as StartAppAd?

    /** The ad SDK goes silent: what [ad] has posted never arrives. */
    private fun silence(ad: StartAppAd) =
        (StartAppAd::class.java.getDeclaredField("main").apply { isAccessible = true }.get(ad) as Handler).removeCallbacksAndMessages(null)

    @Test
    fun answeredShowCancelsItsWatchdogASilentOneIsEndedByItAndFreedByTheNextShow() {
        Manager.onConsentResolved(context)
        looper.idle()
        val results = mutableListOf<Boolean>()
        assertTrue(Manager.showIfReady(context, StartIoInterstitialTrigger.OPEN_HISTORY) { results += it })
        looper.idle()
        // Well past the 45_000 ms watchdog there is still just one result, so the answered show
        // cancelled its watchdog and released the reservation.
        pass(46_000)
        assertEquals(listOf(true), results)
        assertNull(AdFrequencyController.currentSource())

        AdFrequencyController.resetForTests()
        results.clear()
        val ad = loadedAd()!!
        assertTrue(Manager.showIfReady(context, StartIoInterstitialTrigger.BEFORE_DOWNLOAD) { results += it })
        // Removing everything the ad has posted means the show's callbacks never arrive, leaving
        // only the watchdog to end it.
        silence(ad)
        // The watchdog fires at exactly 45_000 ms: nothing at 44_999, and false one millisecond
        // later.
        pass(44_999)
        assertEquals(emptyList<Boolean>(), results)
        pass(1)
        assertEquals(listOf(false), results)
        // The reservation stays held until the next show finds it orphaned.
        assertTrue(Manager.isShowing())
        assertEquals(FullScreenAdSource.STARTIO_VIDEO, AdFrequencyController.currentSource())
        // The next show finds the held reservation orphaned, frees it and returns false.
        assertFalse(Manager.showIfReady(context, StartIoInterstitialTrigger.OPEN_FAVORITES))
        assertFalse(Manager.isShowing())
        assertNull(AdFrequencyController.currentSource())
    }

    @Test
    fun failedLoadsRetryTwice30SecondsApartThenStopUntilConsentRefillsTheBudget() {
        // The first load fails on resolve, and retries then come due at 30_000 and 60_000.
        StartAppTestSwitch.failAdLoads = true
        Manager.onConsentResolved(context)
        looper.idle()
        assertEquals(StartIoInterstitialLoadState.FAILED, Manager.loadState.value)
        pass(29_999)
        assertEquals(1, loads)
        pass(1)
        assertEquals(2, loads)
        pass(30_000)
        assertEquals(3, loads)
        // After two retries the budget is spent, so another 120_000 ms brings no load.
        pass(120_000)
        assertEquals(3, loads)
        StartAppTestSwitch.failAdLoads = false
        // Resolving consent again refills the budget, so a fourth load starts and, with loads now
        // succeeding, leaves an ad ready.
        Manager.onConsentResolved(context)
        looper.idle()
        assertEquals(4, loads)
        assertTrue(Manager.isReady())
    }

    @Test
    fun aRetryDueWhileANewerLoadIsPendingLeavesThatLoadAlone() {
        StartAppTestSwitch.failAdLoads = true
        Manager.onConsentResolved(context)
        looper.idle()
        StartAppTestSwitch.failAdLoads = false
        // At 10_000 the first failure's retry, due at 30_000, is still pending when onForeground
        // starts a newer load that is then silenced.
        pass(10_000)
        Manager.onForeground(context)
        val pending = loadedAd()!!
        silence(pending)
        pass(20_000)
        // When the retry comes due at 30_000, it leaves the pending load alone: the same ad stays
        // in place and no third load is counted.
        assertSame(pending, loadedAd())
        assertEquals(2, loads)
    }

    @Test
    fun unansweredLoadBlocksNewRequestsUntilItIsStale() {
        Manager.preload(context)
        val first = loadedAd()!!
        silence(first)
        // A silenced load still blocks a new preload after 20_000 ms.
        pass(20_000)
        Manager.preload(context)
        assertSame(first, loadedAd())
        assertEquals(StartIoInterstitialLoadState.LOADING, Manager.loadState.value)
        pass(1)
        // At 20_001 ms it counts as stale, so this preload replaces it with a new ad, which loads
        // once the looper runs.
        Manager.preload(context)
        assertNotSame(first, loadedAd())
        looper.idle()
        assertEquals(2, loads)
        assertTrue(Manager.isReady())
    }
}
