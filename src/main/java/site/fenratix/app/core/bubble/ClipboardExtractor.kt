package site.fenratix.app.core.bubble

/**
 * Pure clipboard link extraction.
 * Android plumbing delegates here so detection stays testable off-device.
 */
object ClipboardExtractor {
    /** First valid [DetectedLink] found across clip item texts then uris. */
    fun detectFromItems(texts: Collection<String>, uris: Collection<String>): DetectedLink? {
        fun firstMatch(candidates: Collection<String>): DetectedLink? {
            for (raw in candidates) {
                if (raw.isNotBlank()) {
                    val found = VideoLink.detectFromText(raw)
                    if (found != null) return found
                }
            }
            return null
        }
        return firstMatch(texts) ?: firstMatch(uris)
    }
}
