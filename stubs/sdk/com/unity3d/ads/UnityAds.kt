// Stand-in for the Unity Ads SDK's entry point, used because the real SDK is a proprietary ad
// service that is not available here.
package com.unity3d.ads

import android.os.Handler
import android.os.Looper

/** Log level of the SDK. */
enum class LogLevel { ERROR }

/** An error reported by the SDK. */
class UnityAdsError(val code: Int, val message: String?)

/** Told when initialization ends; [error] is null on success. */
interface InitializationListener {
    fun onInitializationComplete(error: UnityAdsError?)
}

/** Settings of an initialization; the stand-in has no use for them. */
class InitializationConfiguration private constructor() {
    class Builder(gameId: String) {
        fun withTestMode(testMode: Boolean) = this

        fun withLogLevel(logLevel: LogLevel) = this

        fun build() = InitializationConfiguration()
    }
}

/** SDK entry point; there is nothing to set up, so initialization succeeds on the main looper. */
object UnityAds {

    fun initialize(configuration: InitializationConfiguration, listener: InitializationListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(null) }
    }

    /** Blank ads are not targeted, so the consent changes nothing here. */
    fun setUserConsent(consent: Boolean) = Unit
}
