// Stand-in for Google UMP's ConsentInformation, used because the real SDK is a proprietary consent
// service that is not available here.
package com.google.android.ump

import android.app.Activity
import android.os.Handler
import android.os.Looper

/** The user's consent, already resolved: obtained, ads allowed, no form to show. */
class ConsentInformation internal constructor() {

    /** Values of [consentStatus]. */
    object ConsentStatus {
        const val REQUIRED = 1
        const val OBTAINED = 2
    }

    /** Told when the consent information is up to date. */
    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    /** Told when the consent information could not be updated. */
    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure()
    }

    val consentStatus: Int = ConsentStatus.OBTAINED

    val isConsentFormAvailable: Boolean = false

    fun canRequestAds(): Boolean = true

    /** Nothing to fetch: reports success on the main looper. */
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        Handler(Looper.getMainLooper()).post { onSuccess.onConsentInfoUpdateSuccess() }
    }
}
