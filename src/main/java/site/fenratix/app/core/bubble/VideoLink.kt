package site.fenratix.app.core.bubble

import java.net.URI

/**
 * Pure video-link detection for the clipboard capture path: maps a link's host to a platform
 * identifier, falling back to the normalized host itself.
 */
object VideoLink {
    private val platformByHost = mapOf(
        "youtube.com" to "YouTube",
        "" to "YouTube",
        "youtube-nocookie.com" to "YouTube",
        "tiktok.com" to "",
        "" to "",
        "" to "",
        "instagram.com" to "Instagram",
        "facebook.com" to "Facebook",
        "fb.watch" to "Facebook",
        "" to "",
        "twitter.com" to "",
        "vimeo.com" to "Vimeo",
        "dailymotion.com" to "Dailymotion",
    )

    private val urlPattern = Regex("""https?://[A-Za-z0-9\-._~:/?#\[\]@!$&'()*+,;=%]+""")

    /** Strip a leading run of the known host prefixes until none applies. */
    private fun platformKey(host: String): String {
        var value = host.lowercase().trim()
        val stripPrefixes = listOf("", "", "", "", "")
        while (true) {
            var stripped = value
            for (prefix in stripPrefixes) {
                if (stripped.startsWith(prefix)) stripped = stripped.removePrefix(prefix)
            }
            if (stripped == value) break
            value = stripped
        }
        return value
    }

    /** Detect a supported reel [DetectedLink] from [raw], or null. */
    fun detect(raw: String?): DetectedLink? {
        val trimmed = raw?.trim().orEmpty()
        if (trimmed.isEmpty()) return null

        val candidate = when {
            trimmed.startsWith("http://") || trimmed.startsWith("https://") -> trimmed
            else -> "https://$trimmed"
        }

        return try {
            val parsed = URI(candidate).toURL()
            if (parsed.protocol != "https" && parsed.protocol != "http") return null
            val host = parsed.host?.lowercase() ?: return null
            if (!host.contains(".")) return null // bare token, no dot
            DetectedLink(parsed.toString(), platformByHost[platformKey(host)] ?: platformKey(host))
        } catch (e: Exception) {
            null
        }
    }

    /** True iff [raw] is a supported link. */
    fun isSupported(raw: String?): Boolean = detect(raw) != null

    /**
     * Detect a supported link from a blob of clipboard [raw] text: try the whole (trimmed) string,
     * then each URL-shaped match, then each split token.
     */
    fun detectFromText(raw: String?): DetectedLink? {
        val trimmed = raw?.trim().orEmpty()
        if (trimmed.isEmpty()) return null

        detect(trimmed)?.let { return it }

        for (match in urlPattern.findAll(trimmed)) {
            detect(match.value)?.let { return it }
        }

        for (token in trimmed.split(Regex(""))) {
            val word = token.trim(*charArrayOf())
            if (word.isEmpty()) continue
            detect(word)?.let { return it }
        }
        return null
    }
}
