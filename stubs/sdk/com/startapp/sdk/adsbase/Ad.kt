// Stand-in for the Start.io SDK's Ad, used because the real SDK is a proprietary ad service that is
// not available here.
package com.startapp.sdk.adsbase

/** A blank ad: its load state, and the reason of its last failure. */
open class Ad {

    /** Load state of an ad. */
    enum class AdState { IDLE, LOADING, READY }

    var state: AdState = AdState.IDLE
        internal set

    /** Why the last load failed; null while nothing failed. */
    var errorMessage: String? = null
        internal set
}
