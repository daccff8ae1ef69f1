// Stand-in for the Start.io SDK's StartAppSDK, used because the real SDK is a proprietary ad
// service that is not available here.
package com.startapp.sdk.adsbase

import android.content.Context

/** SDK entry point: its version and the user's consent. */
object StartAppSDK {

    fun getVersion(): String = "stand-in"

    /** Blank ads are not targeted, so the consent changes nothing here. */
    fun setUserConsent(context: Context, consentType: String, timestamp: Long, enabled: Boolean) = Unit
}
