package site.fenratix.app.ads

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.AdView
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppTestSwitch
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import site.fenratix.app.Backend
import site.fenratix.app.MainActivity
import site.fenratix.app.ads.startio.StartIoDownloadAdGate
import site.fenratix.app.ads.startio.StartIoDownloadAdState
import site.fenratix.app.ads.startio.StartIoDownloadAdState.AD_CLOSED
import site.fenratix.app.ads.startio.StartIoDownloadAdState.DOWNLOAD_STARTED
import site.fenratix.app.ads.startio.StartIoDownloadAdState.FALLBACK_GRANTED
import site.fenratix.app.ads.startio.StartIoDownloadAdState.IDLE
import site.fenratix.app.ads.startio.StartIoDownloadAdState.REQUESTING_AD
import site.fenratix.app.ads.startio.StartIoDownloadAdState.SHOWING_AD
import site.fenratix.app.ads.startio.StartIoInterstitialAdManager
import site.fenratix.app.ads.startio.StartIoNavigationAdGate
import site.fenratix.app.ads.unity.UnityAdsManager
import site.fenratix.app.ads.unity.UnityInitializationState
import site.fenratix.app.analyse
import site.fenratix.app.await
import site.fenratix.app.download.DownloadForegroundService
import site.fenratix.app.download.DownloadProgressState
import site.fenratix.app.shows
import site.fenratix.app.stubs.AndroidKeyStoreProvider
import site.fenratix.app.waitFor

/**
 * Puts the process-wide ad objects back to a fresh process's state: consent not asked yet, no
 * interstitial loaded, no cooldown, both gates idle.
 */
internal fun freshAdState() {
    AdMobManager::class.java.getDeclaredField("consentRequested").apply { isAccessible = true }.setBoolean(null, false)
    setConsentReady(false)
    StartIoInterstitialAdManager.onConsentDenied()
    AdFrequencyController.resetForTests()
    StartIoNavigationAdGate.resetForTests()
    StartIoDownloadAdGate.reset()
}

/** Consent resolved or not, as AdMobManager reports it. */
@Suppress("UNCHECKED_CAST")
internal fun setConsentReady(ready: Boolean) {
    val field = AdMobManager::class.java.getDeclaredField("_consentReady").apply { isAccessible = true }
    (field.get(null) as MutableStateFlow<Boolean>).value = ready
}

/** J18, J14, J4: consent, banners, the drawer's and the download's interstitials, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class AdsFlowTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val app get() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    /** Every state the download gate passes through. */
    private val gate = mutableListOf<StartIoDownloadAdState>()

    @Before
    fun fresh() {
        AndroidKeyStoreProvider.install()
        freshAdState()
        DownloadProgressState.reset()
        scope.launch { StartIoDownloadAdGate.state.collect { gate += it } }
    }

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
        scope.cancel()
        StartAppTestSwitch.failAdLoads = false
        DownloadProgressState.reset()
        freshAdState()
    }

    private fun launch(adReady: Boolean = true) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.await { AdMobManager.consentReady.value && (!adReady || StartIoInterstitialAdManager.isReady()) }
    }

    /** On the drawer screen titled [title]: its title shows and home's quick actions are gone. */
    private fun assertScreen(title: String) {
        compose.waitForIdle()
        assertTrue(title, compose.shows(title) && !compose.shows("Quick actions"))
    }

    /** Taps the closed drawer's entries (left of x = 0) in one main-thread turn, so an ad shown by the first is still up. */
    private fun tapDrawer(vararg labels: String, whileUp: () -> Unit = {}) {
        val nodes = labels.map { label ->
            compose.onAllNodesWithText(label).fetchSemanticsNodes().first { it.boundsInRoot.left < 0f }
        }
        compose.runOnUiThread {
            nodes.forEach { it.config[SemanticsActions.OnClick].action!!.invoke() }
            whileUp()
        }
    }

    private fun analyse() {
        compose.analyse(Backend.mediaUrl())
        compose.waitFor("Start download")
    }

    /** Texts the screen holds, read without running the looper. */
    private fun textsNow(root: RootForTest) = root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
        .flatMap { it.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().map { t -> t.text } }

    private fun views(): List<View> {
        fun View.tree(): List<View> =
            listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())
        compose.waitForIdle()
        var all = emptyList<View>()
        scenario.onActivity { all = it.window.decorView.tree() }
        return all
    }

    /**
     * The download service was started exactly once (the host records the start, it does not run
     * it), after the gate went through [states] from IDLE back to IDLE.
     */
    private fun assertDownloadStartedOnceAfter(vararg states: StartIoDownloadAdState) {
        compose.await { app.peekNextStartedService() != null }
        compose.waitForIdle()
        assertEquals(DownloadForegroundService::class.java.name, app.nextStartedService.component?.className)
        assertNull(app.nextStartedService)
        assertEquals(listOf(IDLE, *states, DOWNLOAD_STARTED, IDLE), gate)
    }

    @Test
    fun firstResumeResolvesConsentPreloadsStartIoAndShowsItsBannersOnly() {
        assertFalse(AdMobManager.consentReady.value)
        launch()
        analyse()
        // Video info, then the format screen: one Start.io banner each, never an AdMob one.
        assertEquals(1, views().count { it is Banner })
        compose.onNodeWithText("All formats").performClick()
        compose.waitFor("Choose format")
        assertEquals(1, views().count { it is Banner })
        assertTrue(views().none { it is AdView })
        // AdMob app-open and Unity stay off.
        scenario.onActivity { AppOpenAdManager.showIfReady(it) }
        assertFalse(AppOpenAdManager.isShowingAd())
        assertEquals(UnityInitializationState.NotStarted, UnityAdsManager.state.value)
    }

    @Test
    @Config(qualifiers = "w300dp-h700dp")
    fun noBannerOnANarrowScreen() {
        launch()
        analyse()
        assertTrue(views().none { it is Banner })
    }

    @Test
    fun drawerRoutesPassTheNavigationGateOnceWithinTheInterval() {
        launch()
        // History: the interstitial is up before the app navigates; a second tap meanwhile is dropped.
        tapDrawer("History", "Favorites") {
            assertTrue(StartIoInterstitialAdManager.isShowing())
            assertEquals("history", StartIoNavigationAdGate.inFlightRoute.value)
        }
        assertScreen("History")
        assertNull(StartIoNavigationAdGate.inFlightRoute.value)
        val shownAt = AdFrequencyController.lastShownAt()
        assertTrue(shownAt > 0)
        compose.await { StartIoInterstitialAdManager.isReady() }
        // Favorites within the 60 s interval: no ad, straight navigation.
        tapDrawer("Favorites") { assertFalse(StartIoInterstitialAdManager.isShowing()) }
        assertScreen("Favorites")
        assertEquals(shownAt, AdFrequencyController.lastShownAt())
        // Downloads while a download runs: no ad either.
        AdFrequencyController.resetForTests()
        DownloadProgressState.begin()
        tapDrawer("Downloads") { assertFalse(StartIoInterstitialAdManager.isShowing()) }
        assertScreen("Downloads")
        DownloadProgressState.reset()
        // Other entries never ask for an ad.
        tapDrawer("Help and support") { assertFalse(StartIoInterstitialAdManager.isShowing()) }
        assertScreen("Help")
        assertEquals(0L, AdFrequencyController.lastShownAt())
        assertTrue(StartIoInterstitialAdManager.isReady())
    }

    @Test
    fun startShowsTheReadyAdThenStartsTheDownloadOnce() {
        launch()
        analyse()
        val root = views().filterIsInstance<RootForTest>().first()
        val start = compose.onNodeWithText("Start download").fetchSemanticsNode()
        // Two taps before the ad's callbacks run: the second finds the gate busy.
        compose.runOnUiThread { repeat(2) { start.config[SemanticsActions.OnClick].action!!.invoke() } }
        compose.mainClock.advanceTimeByFrame()
        assertTrue("Ad in progress…" in textsNow(root))
        assertDownloadStartedOnceAfter(REQUESTING_AD, SHOWING_AD, AD_CLOSED)
        assertTrue(AdFrequencyController.lastShownAt() > 0)
        compose.waitFor("Downloading")
    }

    @Test
    fun startWithNoAdReadyFallsBackAfterTheBoundedWait() {
        StartAppTestSwitch.failAdLoads = true
        launch(adReady = false)
        analyse()
        val root = views().filterIsInstance<RootForTest>().first()
        val tappedAt = System.currentTimeMillis()
        compose.onNodeWithText("Start download").performClick()
        compose.onNodeWithText("Loading ad…").assertExists()
        compose.onNodeWithText("Start download").assertIsNotEnabled().performClick()
        // The flow polls every 400 ms of looper time and gives up 10 s (wall clock) after the tap.
        val looper = shadowOf(Looper.getMainLooper())
        while (StartIoDownloadAdGate.state.value == REQUESTING_AD) {
            assertTrue(System.currentTimeMillis() - tappedAt < 15_000)
            Thread.sleep(200)
            looper.idleFor(Duration.ofMillis(200))
        }
        assertTrue(System.currentTimeMillis() - tappedAt >= 10_000)
        // One frame, read at once: the download's reply soon takes the app to the progress screen.
        compose.mainClock.advanceTimeByFrame()
        assertTrue("No ad available, the download starts." in textsNow(root))
        assertDownloadStartedOnceAfter(REQUESTING_AD, FALLBACK_GRANTED)
        assertEquals(0L, AdFrequencyController.lastShownAt())
    }

    @Test
    fun startWithNoAdDueStartsTheDownloadAtOnce() {
        launch()
        analyse()
        // Consent not resolved: after the tap the flow reports no ad required.
        setConsentReady(false)
        compose.onNodeWithText("Start download").performClick()
        assertDownloadStartedOnceAfter(REQUESTING_AD, AD_CLOSED)
        assertEquals(0L, AdFrequencyController.lastShownAt())
        assertTrue(StartIoInterstitialAdManager.isReady())
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
