/*
 * Pairs a required appId and deviceIdHash, serialized under snake_case JSON keys.
 */
package site.fenratix.app.data.dto

import com.google.gson.annotations.SerializedName

data class MobileAuthRequest(
    @SerializedName("app_id")         val appId: String,
    @SerializedName("device_id_hash") val deviceIdHash: String
)
