/*
 * Accepts only trimmed http or https URLs of at most 2048 characters that parse and carry a
 * non-blank host.
 */
package site.fenratix.app.domain

import java.net.URI

object UrlValidator {
    fun isValid(raw: String?): Boolean {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty() || value.length > 2048) return false
        return try {
            val uri = URI(value)
            val scheme = uri.scheme?.lowercase()
            (scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank()
        } catch (_: Exception) {
            // Any parse error counts as invalid.
            false
        }
    }
}
