package site.fenratix.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Camel/snake cevrimi: JSON field isimleri snake_case, biz camelCase kullaniyoruz.
 * Gson alanlari @SerializedName ile esitliyor.
 */
data class CreateDownloadRequest(
    @SerializedName("url")
    val url: String,
    @SerializedName("format_id")
    val formatId: String,
    @SerializedName("is_audio_only")
    val isAudioOnly: Boolean
)
