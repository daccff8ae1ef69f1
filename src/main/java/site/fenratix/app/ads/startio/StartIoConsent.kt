package site.fenratix.app.ads.startio

import android.content.Context
import com.google.android.ump.UserMessagingPlatform
import site.fenratix.app.ads.AdMobManager

/** Consentement / collecte avant de charger ou d’afficher une pub Start.io. */
@Suppress("TooGenericExceptionCaught")
fun consentAllowsAds(context: Context): Boolean {
    // UMP is not queried until consent gathering has finished.
    if (!AdMobManager.consentReady.value) return false
    return try {
        UserMessagingPlatform.getConsentInformation(context).canRequestAds()
    } catch (_: Throwable) {
        // Any error from UMP counts as "no ads", so nothing is loaded.
        false
    }
}
