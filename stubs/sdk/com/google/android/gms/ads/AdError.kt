// Stand-in for Google Mobile Ads' errors, used because the real SDK is a proprietary ad service
// that is not available here.
package com.google.android.gms.ads

/** Why a show failed. */
open class AdError

/** Why a load failed. */
class LoadAdError : AdError()
