/*
 * Wraps an analysis reply; success defaults to false, with data or error optional.
 */
package site.fenratix.app.data.dto

data class AnalyzeResponse(
    val success: Boolean = false,
    val data: AnalyzeData? = null,
    val error: String? = null
)
