package site.fenratix.app.ads

import site.fenratix.app.core.premium.PremiumManager

/** Single entry point for ad eligibility. Ads are disabled for premium users. */
object AdsGate {
    /**
     * The premium value is read on each call, so a change takes effect at the next check.
     */
    fun areAdsEnabled(): Boolean = !PremiumManager.isPremium.value
}
