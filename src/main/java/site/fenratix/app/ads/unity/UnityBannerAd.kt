package site.fenratix.app.ads.unity

import android.widget.FrameLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.unity3d.ads.BannerAd
import com.unity3d.ads.BannerConfiguration
import com.unity3d.ads.BannerShowListener
import com.unity3d.ads.BannerSize
import com.unity3d.ads.LoadListener
import com.unity3d.ads.UnityAdsError
import site.fenratix.app.ads.AdsGate

private const val BANNER_MIN_WIDTH_DP = 320
private const val TAG = "UnityAds"
private val BANNER_HEIGHT = 50.dp

/**
 * Standard Unity Ads banner.
 *
 * Behaviour:
 * - Renders nothing when [AdsGate.areAdsEnabled] is false or when
 *   [UnityConfig.BANNERS_ENABLED] is off.
 * - The banner is loaded once the Unity SDK reports [UnityInitializationState.Ready]
 *   and the host view exists; it is requested at most once per composition.
 * - If loading or showing fails, the slot is hidden.
 *
 * @param modifier Modifier applied to the host view, which fills the width and
 *   has a fixed banner height.
 */
@Composable
fun UnityBannerAd(modifier: Modifier = Modifier) {
    // Master kill-switch: skip the entire composition if ads are disabled.
    if (!AdsGate.areAdsEnabled()) {
        return
    }
    if (!UnityConfig.BANNERS_ENABLED) {
        return
    }

    val initState by UnityAdsManager.state.collectAsState()
    var container by remember { mutableStateOf<FrameLayout?>(null) }
    var failed by remember { mutableStateOf(false) }
    var requested by remember { mutableStateOf(false) }

    // Once failed, the AndroidView leaves composition, so the slot collapses and onDispose clears
    // the host.
    if (failed) {
        return
    }

    // Reruns when the factory publishes the host view or the SDK state changes; until a host
    // exists it does nothing.
    LaunchedEffect(container, initState) {
        val host = container ?: return@LaunchedEffect
        if (initState == UnityInitializationState.Ready && !requested) {
            // Set before loading so later reruns never request a second banner; it is never reset,
            // so a failure is not retried.
            requested = true
            val bannerConfiguration = BannerConfiguration.Builder(
                UnityConfig.PLACEMENT_BANNER,
                BannerSize.standard,
                object : BannerShowListener {
                    override fun onFailedToShow(bannerAd: BannerAd, error: UnityAdsError) {
                        failed = true
                    }

                    override fun onClicked(bannerAd: BannerAd) {}

                    override fun onImpression(bannerAd: BannerAd) {}
                },
            ).build()
            // Catches exceptions thrown by load itself; errors delivered to the listener are
            // handled inside it.
            runCatching {
                BannerAd.load(bannerConfiguration, object : LoadListener<BannerAd> {
                    override fun onAdLoaded(ad: BannerAd?, error: UnityAdsError?) {
                        if (ad != null) {
                            // Clearing first keeps at most one banner view in the host.
                            host.removeAllViews()
                            host.addView(ad.view)
                            // Clear the host when the ad expires.
                            ad.setOnAdExpired { host.removeAllViews() }
                        } else {
                            // A load callback without an ad hides the slot.
                            failed = true
                        }
                    }
                })
            }.onFailure {
                failed = true
            }
        }
    }

    // Keyed on Unit, so it runs only when the banner leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            container?.removeAllViews()
            container = null
        }
    }

    AndroidView(
        factory = { ctx ->
            FrameLayout(ctx).also { container = it }
        },
        modifier = modifier.fillMaxWidth().height(BANNER_HEIGHT),
    )
}
