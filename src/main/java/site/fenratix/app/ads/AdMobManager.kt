package site.fenratix.app.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Central AdMob lifecycle helper. Initializes SDK, requests UMP consent, manages privacy options. */
object AdMobManager {

    private const val TAG = "AdMob"

    private val _consentReady = MutableStateFlow(false)
    /** Emits true once consent resolution is complete (whether ads are allowed or not). */
    val consentReady: StateFlow<Boolean> = _consentReady

    private var initialized = false
    private var consentRequested = false

    fun initialize(context: Context) {
        if (initialized) return
        // The flag is set before the call, so an initialize that throws is not retried.
        initialized = true
        runCatching {
            MobileAds.initialize(context.applicationContext) { /* init status — no action needed */ }
        }
    }

    /**
     * Requests UMP consent once per process.
     * Without ads (premium) consent is reported ready immediately. [onReady] receives `canRequestAds` after resolution.
     */
    fun requestConsentIfNeeded(activity: Activity, onReady: ((canRequestAds: Boolean) -> Unit)? = null) {
        // This premium path runs on every call, ignores consentRequested, and reports true
        // although no ads will be requested.
        if (!AdsGate.areAdsEnabled()) {
            _consentReady.value = true
            onReady?.invoke(true)
            return
        }
        // Later calls return without ever invoking their onReady. Only the first caller's callback
        // fires.
        if (consentRequested) return
        consentRequested = true

        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        val params = ConsentRequestParameters.Builder().build()

        // Every outcome ends here: form dismissed, form load failure, update failure, or a thrown
        // exception. So consentReady always becomes true after the first request.
        fun complete() {
            _consentReady.value = true
            // If canRequestAds throws, ads are treated as allowed.
            val can = runCatching { consentInformation.canRequestAds() }.getOrDefault(true)
            onReady?.invoke(can)
        }

        runCatching {
            consentInformation.requestConsentInfoUpdate(
                activity, params,
                {
                    runCatching {
                        // The form is loaded only when consent is REQUIRED and a form exists.
                        // Otherwise the stored consent state is used as is.
                        if (consentInformation.isConsentFormAvailable &&
                            consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
                        ) {
                            UserMessagingPlatform.loadConsentForm(
                                activity,
                                { form ->
                                    form.show(activity) { complete() }
                                },
                                {
                                    complete()
                                }
                            )
                        } else {
                            complete()
                        }
                    }.onFailure { complete() }
                },
                { complete() }
            )
        }.onFailure {
            complete() // non-fatal: proceed without consent
        }
    }

    /** Shows the privacy options form. */
    fun showPrivacyOptions(activity: Activity) {
        runCatching {
            UserMessagingPlatform.showPrivacyOptionsForm(activity) { }
        }
    }
}
