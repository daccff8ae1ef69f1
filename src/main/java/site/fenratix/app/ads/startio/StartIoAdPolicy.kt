/*
 * Turns feature, premium, consent, readiness and cooldown signals into an allow-or-block decision,
 * and sorts SDK error messages into failure kinds, with no state of its own. Each decision method
 * tests its conditions in a fixed order and returns the first block it finds, so a premium user
 * without consent is reported as PREMIUM.
 */
package site.fenratix.app.ads.startio

import site.fenratix.app.ads.CooldownBlockReason
import site.fenratix.app.ads.CooldownDecision

/** Décisions pures, indépendantes d'Android. */
object StartIoAdPolicy {
    fun canRequest(
        featureEnabled: Boolean,
        adsEnabled: Boolean,
        consentAllowed: Boolean,
        alreadyLoaded: Boolean,
        loading: Boolean
    ): StartIoAdDecision = when {
        !featureEnabled -> StartIoAdDecision.Blocked(StartIoAdBlockReason.FEATURE_DISABLED)
        !adsEnabled -> StartIoAdDecision.Blocked(StartIoAdBlockReason.PREMIUM)
        !consentAllowed -> StartIoAdDecision.Blocked(StartIoAdBlockReason.CONSENT_NOT_ALLOWED)
        // An ad that is already loaded or still loading blocks a new request, so no second request
        // is sent; both cases share the AD_NOT_READY reason.
        alreadyLoaded || loading -> StartIoAdDecision.Blocked(StartIoAdBlockReason.AD_NOT_READY)
        else -> StartIoAdDecision.Allowed
    }

    fun canShow(
        featureEnabled: Boolean,
        adsEnabled: Boolean,
        consentAllowed: Boolean,
        adReady: Boolean,
        cooldown: CooldownDecision
    ): StartIoAdDecision = when {
        !featureEnabled -> StartIoAdDecision.Blocked(StartIoAdBlockReason.FEATURE_DISABLED)
        !adsEnabled -> StartIoAdDecision.Blocked(StartIoAdBlockReason.PREMIUM)
        !consentAllowed -> StartIoAdDecision.Blocked(StartIoAdBlockReason.CONSENT_NOT_ALLOWED)
        !adReady -> StartIoAdDecision.Blocked(StartIoAdBlockReason.AD_NOT_READY)
        // Each cooldown reason maps to the StartIo reason of the same meaning and keeps its
        // remainingMs, while every other block leaves remainingMs at 0. The inner when must list
        // every CooldownBlockReason to compile.
        cooldown is CooldownDecision.Blocked -> StartIoAdDecision.Blocked(
            reason = when (cooldown.reason) {
                CooldownBlockReason.DOWNLOAD_IN_PROGRESS -> StartIoAdBlockReason.DOWNLOAD_IN_PROGRESS
                CooldownBlockReason.COOLDOWN_ACTIVE -> StartIoAdBlockReason.COOLDOWN_ACTIVE
                CooldownBlockReason.AD_ALREADY_SHOWING -> StartIoAdBlockReason.ALREADY_SHOWING
            },
            remainingMs = cooldown.remainingMs
        )
        else -> StartIoAdDecision.Allowed
    }

    fun classifyFailure(message: String?): StartIoFailure {
        // Null becomes an empty string, so null, empty and blank messages all give UNKNOWN. Checks
        // run in order, so "connection timeout" gives TIMEOUT, not NETWORK_ERROR.
        val text = message?.lowercase().orEmpty()
        return when {
            text.isBlank() -> StartIoFailure.UNKNOWN
            "no fill" in text || "nofill" in text -> StartIoFailure.NO_FILL
            "invalid app" in text || "app id" in text -> StartIoFailure.INVALID_APP_ID
            "consent" in text -> StartIoFailure.CONSENT_NOT_ALLOWED
            "timeout" in text || "time out" in text -> StartIoFailure.TIMEOUT
            "network" in text || "connection" in text || "socket" in text -> StartIoFailure.NETWORK_ERROR
            "not ready" in text || "not loaded" in text -> StartIoFailure.NOT_READY
            else -> StartIoFailure.UNKNOWN
        }
    }
}
