// Stand-in for Google UMP's UserMessagingPlatform, used because the real SDK is a proprietary
// consent service that is not available here.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/** Consent entry point: one resolved [ConsentInformation] and blank forms. */
object UserMessagingPlatform {

    /** Told when a form is loaded. */
    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(form: ConsentForm)
    }

    /** Told when a form could not be loaded. */
    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure()
    }

    private val consentInformation = ConsentInformation()

    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    fun loadConsentForm(
        context: Context,
        onSuccess: OnConsentFormLoadSuccessListener,
        onFailure: OnConsentFormLoadFailureListener,
    ) {
        Handler(Looper.getMainLooper()).post { onSuccess.onConsentFormLoadSuccess(ConsentForm()) }
    }

    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        ConsentForm().show(activity, listener)
    }
}
