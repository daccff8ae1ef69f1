/*
 * Request body that sends a refresh token under the JSON key refresh_token.
 */
package site.fenratix.app.data.dto

import com.google.gson.annotations.SerializedName

data class MobileRefreshRequest(
    @SerializedName("refresh_token") val refreshToken: String,
)
