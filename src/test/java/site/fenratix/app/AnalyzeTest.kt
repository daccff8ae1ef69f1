/*
 * Robolectric UI tests for analysing a link, choosing a format, saving the thumbnail and handling
 * a shared link, all against the local test server started by the Backend class rule. Each test
 * launches MainActivity through ActivityScenario, so the empty compose rule finds whatever that
 * activity shows. setUp must run first: it installs the key store provider and stores 1080p as the
 * default quality before launch. The error test swaps in its own repository and view model to
 * reach the network-error path.
 */
package site.fenratix.app

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import site.fenratix.app.core.network.FenratixApiClient
import site.fenratix.app.core.network.FenratixApiService
import site.fenratix.app.core.prefs.AppPrefs
import site.fenratix.app.data.repository.FenratixRepositoryImpl
import site.fenratix.app.domain.repository.FenratixRepository
import site.fenratix.app.stubs.AndroidKeyStoreProvider
import site.fenratix.app.ui.FenratixRoot
import site.fenratix.app.ui.FenratixViewModel

/** J2 analyse, J3 choose the format, J7 thumbnail, J15 a shared link. */
@RunWith(RobolectricTestRunner::class)
class AnalyzeTest {
    /**
     * An empty rule, because the activity is launched by the scenario in each test rather than by
     * the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<FenratixApplication>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() {
        AndroidKeyStoreProvider.install()
        // The clip is 720p, so with 1080p preferred the tests expect the picker to fall back to
        // Auto (720p).
        AppPrefs.setDefaultQuality(app, "1080p")
    }

    /**
     * scenario is lateinit, so every test must call launch before tearDown runs.
     */
    @After fun tearDown() = scenario.close()

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    @Test
    fun linkIsAnalysedIntoVideoInfo() {
        launch()
        // Frames by hand, so the analyze screen is seen before the reply moves on to video info.
        compose.mainClock.autoAdvance = false
        compose.analyse(Backend.mediaUrl())
        var frames = 0
        // Advances at most 20 frames, stopping as soon as "Analyzing" appears.
        while (!compose.shows("Analyzing") && frames++ < 20) compose.mainClock.advanceTimeByFrame()
        assertTrue(compose.shows("Analyzing"))
        // Restored so the reply and the following waits can move time forward on their own.
        compose.mainClock.autoAdvance = true
        compose.waitFor("clip_720p")
        for (text in listOf("Video info", "Author", "Duration", "Platform")) assertTrue(text, compose.shows(text))
        // The stand-in names the link's host as author and platform (the thumbnail's placeholder may too).
        assertTrue(compose.onAllNodes(hasText("127.0.0.1")).fetchSemanticsNodes().size >= 2)
    }

    @Test
    fun errorsComeBackToHome() {
        launch()
        // api is a var captured by the override below, so reassigning it later changes which
        // client the next analyze uses.
        var api: FenratixApiService = Retrofit.Builder().baseUrl("http://127.0.0.1:9/api/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(FenratixApiService::class.java)
        // Only analyze is overridden. It builds a fresh repository from the current api on each
        // call, while every other member delegates to the one built here.
        val repository = object : FenratixRepository by FenratixRepositoryImpl(api) {
            override suspend fun analyze(url: String) = FenratixRepositoryImpl(api).analyze(url)
        }
        // Replaces the activity's content with a root that uses this repository instead of the
        // default one.
        scenario.onActivity { it.setContent { FenratixRoot(FenratixViewModel(app, repository)) } }
        // Any request to the unreachable server would end in error_network.
        compose.analyse("not a link")
        // The invalid-link message, rather than error_network, shows the text was rejected before
        // any request.
        compose.waitFor("This link is not valid or not supported.")
        compose.analyse(Backend.mediaUrl())
        compose.waitFor("No network connection. Check your connection and try again.")
        // From here analyse goes to the test server through the app's real client.
        api = FenratixApiClient.api()
        compose.analyse(Backend.mediaUrl("missing.mp4"))
        // missing.mp4 is not in the server's media folder, so the server reports that it cannot
        // process the link.
        compose.waitFor("The server could not process this link.")
        // After each error the app is back on home, where the link field is shown.
        assertTrue(compose.shows("Video link"))
    }

    @Test
    fun formatFollowsDefaultQualityWithTheFullListOnTheFormatScreen() {
        launch()
        compose.analyse(Backend.mediaUrl())
        compose.waitFor("Auto (720p)")
        compose.tap("Audio")
        compose.waitFor("Auto (Audio)")
        compose.tap("All formats")
        compose.waitFor("Choose format")
        // 256.0 KB is the clip's size, 256 × 1024 bytes as written by Backend.
        compose.waitFor("MP4 · 256.0 KB")
        compose.tap("Video")
        compose.waitFor("Auto (720p)")
    }

    @Test
    fun thumbnailSaveEndsInThumbFailedUnderTheHost() {
        launch()
        compose.analyse(Backend.mediaUrl())
        // Waits for the button to appear, then taps it.
        compose.tap("Save thumbnail".also { compose.waitFor(it) })
        compose.waitFor("Could not save the thumbnail")
    }

    @Test
    fun sharedLinkOpensHomeAndIsAnalysed() {
        // The spaces around the link check that the shared text is trimmed before analysis.
        launch(Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, " ${Backend.mediaUrl()} "))
        compose.waitFor("clip_720p")
    }

    companion object {
        /**
         * A class rule, so the server is up before the first test of the class.
         */
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
