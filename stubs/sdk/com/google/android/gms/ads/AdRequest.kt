// Stand-in for Google Mobile Ads' AdRequest, used because the real SDK is a proprietary ad service
// that is not available here.
package com.google.android.gms.ads

/** A request for an ad; it carries nothing. */
class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
