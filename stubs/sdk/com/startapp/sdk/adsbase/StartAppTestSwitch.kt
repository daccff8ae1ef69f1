// Stand-in for the Start.io SDK (a switch for tests), used because the real SDK is a proprietary
// ad service that is not available here.
package com.startapp.sdk.adsbase

/** Test switch: while [failAdLoads] is true, every [StartAppAd.loadAd] reports a failed load. */
object StartAppTestSwitch {
    @JvmStatic
    var failAdLoads: Boolean = false
}
