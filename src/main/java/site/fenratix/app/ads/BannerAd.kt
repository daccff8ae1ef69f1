/*
 * Shows a standard AdMob banner in Compose, but only when the user is not premium and ad consent
 * is ready. The AdView is created once, requests one ad through a guard flag, and follows the host
 * lifecycle. It resumes and pauses with the owner and is destroyed when the owner is destroyed or
 * the effect leaves composition.
 */
package site.fenratix.app.ads

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import site.fenratix.app.core.premium.PremiumManager

@Composable
fun BannerAd(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val isPremium by PremiumManager.isPremium.collectAsStateWithLifecycle()
    val consentReady by AdMobManager.consentReady.collectAsStateWithLifecycle()

    // These early returns skip every later remember and effect, so when premium or consent state
    // changes, the banner leaves composition and onDispose destroys the view.
    if (isPremium) {
        return
    }

    if (!consentReady) {
        return
    }

    val adView = remember {
        AdView(context).apply {
            setAdSize(AdSize.BANNER)
            adUnitId = AdConfig.bannerUnitId
        }
    }

    // The flag is keyed to adView, so a new view starts unset; it is set before loadAd, so a
    // relaunched effect never requests twice.
    val hasLoadedAd = remember(adView) { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Request the banner only once, and only after consent is available.
    LaunchedEffect(consentReady, adView, hasLoadedAd) {
        if (consentReady && !hasLoadedAd.value) {
            hasLoadedAd.value = true
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    DisposableEffect(lifecycleOwner, adView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> adView.resume()
                Lifecycle.Event.ON_PAUSE -> adView.pause()
                Lifecycle.Event.ON_DESTROY -> adView.destroy()
                else -> Unit
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        // Destroying here releases the view when it leaves composition while the screen itself is
        // still alive.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            adView.destroy()
        }
    }

    // The factory returns the remembered instance, so recomposition keeps the already loaded ad.
    AndroidView(
        modifier = modifier,
        factory = { adView }
    )
}
