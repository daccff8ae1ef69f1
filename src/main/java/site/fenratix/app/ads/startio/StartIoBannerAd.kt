/*
 * Shows a Start.io banner 50 dp high inside an AndroidView. It does so only after a chain of early
 * returns passes: the global ads switch, a minimum screen width, consent readiness collected as
 * state, a UMP request check and no earlier failure. A remembered failure flag can be set by the
 * listener or by a throwing loadAd, and it recomposes the screen and drops the view.
 */
package site.fenratix.app.ads.startio

import android.view.View
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.BannerListener
import site.fenratix.app.ads.AdMobManager
import site.fenratix.app.ads.AdsGate

private const val TAG = "StartIo"
/**
 * Screens narrower than this many dp show nothing, so a 300 dp wide screen returns at the width
 * check.
 */
private const val BANNER_MIN_WIDTH_DP = 320
private val BANNER_HEIGHT = 50.dp

/**
 * Bannière Start.io standard ([Banner]).
 * Ligne de collecte / consentement : si UMP ne permet pas encore les pubs, rien ne s’affiche.
 */
@Composable
fun StartIoBannerAd(
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    if (!AdsGate.areAdsEnabled()) return

    val context = LocalContext.current
    val config = LocalConfiguration.current
    if (config.screenWidthDp < BANNER_MIN_WIDTH_DP) return

    // Collected as lifecycle-aware state so the banner composes once consent readiness turns true.
    val consentReady by AdMobManager.consentReady
        .collectAsStateWithLifecycle()
    if (!consentReady) return

    if (!consentAllowsAds(context)) return

    // Remembered across recompositions. Setting it true recomposes, and the early return below
    // then removes the banner.
    var failed by remember { mutableStateOf(false) }
    if (failed) return

    // The factory creates the Banner and calls loadAd on it right away.
    AndroidView(
        modifier = modifier.height(BANNER_HEIGHT),
        factory = { ctx ->
            Banner(
                ctx,
                object : BannerListener {
                    override fun onReceiveAd(view: View) = Unit
                    override fun onFailedToReceiveAd(view: View) {
                        failed = true
                    }
                    override fun onImpression(view: View) = Unit
                    override fun onClick(view: View) = Unit
                },
            ).also { banner ->
                runCatching { banner.loadAd() }.onFailure {
                    // A throwing loadAd is handled like a load failure reported by the listener.
                    failed = true
                }
            }
        },
    )
}
