/*
 * Auth reply envelope with a success flag, optional payload, error text and requestId.
 */
package site.fenratix.app.data.dto

import com.google.gson.annotations.SerializedName

data class MobileAuthResponse(
    val success: Boolean = false,
    val data: MobileAuthData? = null,
    val error: String? = null,
    @SerializedName("requestId") val requestId: String? = null,
)
