/*
 * Holds the token, expiry, scope, plan and session fields of an auth reply as Gson reads them.
 */
package site.fenratix.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so an absent token, expiresIn or scope list stays null.
 */
data class MobileAuthData(
    @SerializedName("tokenType")    val tokenType: String? = null,
    @SerializedName("accessToken")  val accessToken: String? = null,
    @SerializedName("refreshToken") val refreshToken: String? = null,
    @SerializedName("expiresIn")    val expiresIn: Long? = null,
    @SerializedName("scope")        val scope: List<String>? = null,
    @SerializedName("plan")         val plan: String? = null,
    @SerializedName("sessionId")    val sessionId: String? = null
)
