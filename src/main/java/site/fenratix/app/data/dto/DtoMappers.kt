/*
 * Turns format and status DTOs into domain models. A format's label is the first of qualityLabel,
 * label, quality and resolution that passes the whitelist of resolution, bitrate and generic
 * names; otherwise it is a fallback chosen from the format's video and audio flags. Status mapping
 * replaces nulls with defaults and clamps progress.
 */
package site.fenratix.app.data.dto

import site.fenratix.app.domain.model.DownloadStatus
import site.fenratix.app.domain.model.FormatOption

/**
 * Mapping centralisé DTO -> modèles domaine.
 */
object DtoMappers {

    const val FALLBACK_VIDEO = "Vidéo"
    const val FALLBACK_AUDIO = "Audio"
    const val FALLBACK_MEDIA = "Média"

    /** Libellés métier : 1080p, 4K, Audio, Vidéo; jamais `mp4-…` ni debug backend. */
    private val RESOLUTION_LABEL = Regex("""^(144|240|360|480|720|1080|1440|2160)p( (\u00b7 )?(HD|Full HD|2K|4K))?$""")
    /**
     * One to four digits then " kb/s", so "128 kb/s" passes and "128kb/s" does not.
     */
    private val AUDIO_BITRATE_LABEL = Regex("""^\d{1,4} kb/s$""")
    private val GENERIC_LABELS = setOf(FALLBACK_VIDEO, FALLBACK_AUDIO, FALLBACK_MEDIA)

    /**
     * Trims first; "1080p · 4K" passes, while "mp4-1080" or a blank string gives null.
     */
    private fun professionalLabelOrNull(raw: String?): String? {
        val s = raw?.trim().orEmpty()
        if (s.isEmpty()) return null
        if (RESOLUTION_LABEL.matches(s)) return s
        if (AUDIO_BITRATE_LABEL.matches(s)) return s
        if (s in GENERIC_LABELS) return s
        return null
    }

    fun sanitizeFormatLabel(raw: String?, fallback: String): String =
        professionalLabelOrNull(raw) ?: fallback

    fun formatLabelOf(f: FormatDto): String =
        formatLabelOf(
            qualityLabel = f.qualityLabel,
            label = f.label,
            quality = f.quality,
            resolution = f.resolution,
            fallback = if (f.hasVideo == true) FALLBACK_VIDEO else if (f.hasAudio == true) FALLBACK_AUDIO else FALLBACK_MEDIA
        )

    fun formatLabelOf(
        qualityLabel: String? = null,
        label: String? = null,
        quality: String? = null,
        resolution: String? = null,
        fallback: String
    ): String {
        return professionalLabelOrNull(qualityLabel)
            ?: professionalLabelOrNull(label)
            ?: professionalLabelOrNull(quality)
            ?: professionalLabelOrNull(resolution)
            ?: fallback
    }

    fun mapFormat(f: FormatDto): FormatOption? {
        // Formats without an id are skipped, so callers must handle null.
        val formatId = f.formatId ?: return null
        val hasVideo = f.hasVideo == true
        val hasAudio = f.hasAudio == true
        val canonicalLabel = formatLabelOf(f)

        return FormatOption(
            id = formatId,
            quality = canonicalLabel,
            label = f.label?.let { sanitizeFormatLabel(it, canonicalLabel) },
            ext = f.container ?: "mp4",
            sizeBytes = f.fileSize?.toLong() ?: f.size?.trim()?.toLongOrNull(),
            hasVideo = hasVideo,
            hasAudio = hasAudio,
            isAudioOnly = !hasVideo && hasAudio,
            codecWarning = null,
            recommended = f.recommended == true,
            needsMux = f.needsMux == true,
            videoCodec = f.videoCodec?.trim()?.takeIf { it.isNotEmpty() }
        )
    }

    fun mapStatus(r: DownloadStatusResponse): DownloadStatus =
        DownloadStatus(
            jobId = r.jobId.orEmpty(),
            status = r.status ?: "unknown",
            progress = (r.progress ?: 0.0).toFloat().coerceIn(0f, 100f),
            speed = r.speed,
            totalSize = r.totalSize,
            eta = r.eta,
            phase = r.phase,
            downloadUrl = r.downloadUrl ?: r.videoUrl ?: r.audioUrl,
            error = r.error
        )
}
