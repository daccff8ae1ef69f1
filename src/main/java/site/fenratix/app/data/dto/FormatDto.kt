/*
 * Holds one media format entry as Gson maps it from JSON: container, dimensions, frame rate,
 * codecs, audio and video flags, size values and a download URL, in an immutable data class.
 */
package site.fenratix.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so any key missing from the JSON leaves its
 * property null and callers must check each one. Each SerializedName key matches its property
 * name, which keeps the JSON key fixed if a property is renamed.
 */
data class FormatDto(
    @SerializedName("formatId")     val formatId: String? = null,
    @SerializedName("container")    val container: String? = null,
    @SerializedName("width")        val width: Long? = null,
    @SerializedName("height")       val height: Long? = null,
    @SerializedName("resolution")   val resolution: String? = null,
    @SerializedName("quality")      val quality: String? = null,
    @SerializedName("qualityLabel") val qualityLabel: String? = null,
    @SerializedName("label")        val label: String? = null,
    @SerializedName("fps")          val fps: Double? = null,
    @SerializedName("fileSize")     val fileSize: Double? = null,
    @SerializedName("size")         val size: String? = null,
    @SerializedName("fileSizeEstimated") val fileSizeEstimated: Boolean? = null,
    @SerializedName("hasAudio")     val hasAudio: Boolean? = null,
    @SerializedName("hasVideo")     val hasVideo: Boolean? = null,
    @SerializedName("needsMux")     val needsMux: Boolean? = null,
    @SerializedName("recommended")  val recommended: Boolean? = null,
    @SerializedName("audioCodec")   val audioCodec: String? = null,
    @SerializedName("vcodec")       val vcodec: String? = null,
    @SerializedName("videoCodec")   val videoCodec: String? = null,
    @SerializedName("downloadUrl")  val downloadUrl: String? = null
)
