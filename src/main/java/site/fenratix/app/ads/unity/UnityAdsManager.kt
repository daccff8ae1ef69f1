package site.fenratix.app.ads.unity

import android.content.Context
import com.google.android.ump.UserMessagingPlatform
import com.unity3d.ads.InitializationConfiguration
import com.unity3d.ads.InitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import site.fenratix.app.ads.AdMobManager

/**
 * App-wide Unity Ads initializer and consent owner.
 *
 * Initialization runs once on a dedicated main-thread scope and its progress is exposed through [state].
 */
object UnityAdsManager {

    private const val TAG = "UnityAds"

    /**
     * SupervisorJob keeps one failed child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _state = MutableStateFlow<UnityInitializationState>(UnityInitializationState.NotStarted)
    val state: StateFlow<UnityInitializationState> = _state.asStateFlow()

    @Volatile
    private var requested = false

    /**
     * Begins initialization once. Safe to call from multiple surfaces; later calls are no-ops while the
     * first is in flight or has completed. Waits until [AdMobManager.consentReady] emits true before
     * applying consent and initializing Unity.
     */
    fun initialize(context: Context) {
        // The flag is set before any work starts and is never cleared, so a failed initialization
        // is never retried by later calls.
        if (requested) return
        requested = true
        // Only the application context is kept, so this app-wide object does not hold on to an
        // Activity passed in by a caller.
        val appContext = context.applicationContext
        scope.launch {
            _state.value = UnityInitializationState.WaitingForConsent
            // If the consent flow throws, initialization still continues and consent is applied
            // with whatever UMP reports.
            runCatching { AdMobManager.consentReady.first { it } }
            applyConsent(appContext!!)

            _state.value = UnityInitializationState.Initializing
            val config = InitializationConfiguration.Builder(UnityConfig.GAME_ID_ANDROID)
                .withTestMode(UnityConfig.TEST_MODE)
                .withLogLevel(UnityConfig.logLevel)
                .build()

            runCatching {
                UnityAds.initialize(config, object : InitializationListener {
                    override fun onInitializationComplete(error: UnityAdsError?) {
                        _state.value = if (error == null) {
                            UnityInitializationState.Ready
                        } else {
                            UnityInitializationState.Failed(error.code, error.message)
                        }
                    }
                })
            }.onFailure {
                // Synchronous init failure: mark initialization as failed.
                _state.value = UnityInitializationState.Failed(0, it.message)
            }
        }
    }

    /** True only after a successful init. */
    fun isReady(): Boolean = _state.value == UnityInitializationState.Ready

    /** Forwards the UMP canRequestAds state to Unity as user consent. */
    private fun applyConsent(context: Context) {
        // If the UMP lookup throws, nothing is forwarded to Unity and initialization continues.
        val canRequest = runCatching {
            UserMessagingPlatform.getConsentInformation(context).canRequestAds()
        }.getOrNull() ?: return
        runCatching { UnityAds.setUserConsent(canRequest) }
    }
}
