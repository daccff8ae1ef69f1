// Stand-in for Google UMP's ConsentForm, used because the real SDK is a proprietary consent
// service that is not available here.
package com.google.android.ump

import android.app.Activity
import android.os.Handler
import android.os.Looper

/** A blank consent form: showing it reports it dismissed on the main looper. */
class ConsentForm internal constructor() {

    /** Told when a form is closed. */
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed()
    }

    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        Handler(Looper.getMainLooper()).post { listener.onConsentFormDismissed() }
    }
}
