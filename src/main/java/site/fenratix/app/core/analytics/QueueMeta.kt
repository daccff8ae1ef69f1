/*
 * Gson-mapped record of optional queue metadata; each field is nullable and bound to its annotated
 * JSON key.
 */
package site.fenratix.app.core.analytics

import com.google.gson.annotations.SerializedName

data class QueueMeta(
    @SerializedName("audio") val audio: Boolean? = null,
    @SerializedName("bytes") val bytes: Long? = null,
    @SerializedName("jobId") val jobId: String? = null,
    @SerializedName("formatId") val formatId: String? = null
)
