package site.fenratix.app.domain.model

/**
 * Video, audio, audio-only and mux flags are stored independently. Nothing here checks that they
 * agree with each other.
 */
data class FormatOption(
    val id: String,
    val quality: String,
    val label: String? = null,
    val ext: String,
    val sizeBytes: Long?,
    val hasVideo: Boolean,
    val hasAudio: Boolean = false,
    val isAudioOnly: Boolean,
    val codecWarning: String?,
    val recommended: Boolean = false,
    val needsMux: Boolean = false,
    val videoCodec: String? = null
) {
    // Falls back to the upper-cased extension when no quality text is present
    val displayLabel get() = quality.ifBlank { ext.uppercase() }
}
