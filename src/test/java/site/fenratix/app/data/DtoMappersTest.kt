/*
 * Pins the label, format and status mapping rules of DtoMappers using literal DTOs. A label comes
 * from qualityLabel before label, or from resolution or quality, taking the first one that reads
 * as a plain quality text after trimming. Otherwise it falls back on the track flags to Vidéo,
 * Audio or Média. A format needs a formatId. A status clamps its progress to 0..100 and takes the
 * first download URL that is present.
 */
package site.fenratix.app.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import site.fenratix.app.data.dto.DownloadStatusResponse
import site.fenratix.app.data.dto.DtoMappers
import site.fenratix.app.data.dto.FormatDto

class DtoMappersTest {
    @Test
    fun labelsKeepOnlyProfessionalTextsInOrderElseFallByTracks() {
        // "mp4-137" is not accepted as a label, so the next field, label, is used.
        assertEquals("1080p", DtoMappers.formatLabelOf(qualityLabel = "mp4-137", label = "1080p", fallback = "x"))
        assertEquals("720p", DtoMappers.formatLabelOf(qualityLabel = "720p", label = "1080p", fallback = "x"))
        assertEquals("2160p · 4K", DtoMappers.formatLabelOf(resolution = " 2160p · 4K ", fallback = "x"))
        assertEquals("128 kb/s", DtoMappers.formatLabelOf(quality = "128 kb/s", fallback = "x"))
        // "hd" is rejected, so the track flags decide: a video track gives Vidéo, audio alone
        // gives Audio, and neither gives Média.
        assertEquals("Vidéo", DtoMappers.formatLabelOf(FormatDto(qualityLabel = "hd", hasVideo = true, hasAudio = true)))
        assertEquals("Audio", DtoMappers.formatLabelOf(FormatDto(label = "opus 160k", hasAudio = true)))
        assertEquals("Média", DtoMappers.formatLabelOf(FormatDto(quality = "")))
    }

    @Test
    fun formatsMapWithFlagsSizeAndSanitisedLabel() {
        // Without a formatId, mapFormat returns null.
        assertNull(DtoMappers.mapFormat(FormatDto(qualityLabel = "720p")))
        // The label m4a-140 is rejected, so both quality and label become Audio. With no container
        // the extension defaults to mp4, the trimmed size string parses to 1234, and a blank codec
        // becomes null.
        val audio = DtoMappers.mapFormat(FormatDto(formatId = "a", label = "m4a-140", hasAudio = true, size = " 1234 ", videoCodec = " "))!!
        assertTrue(audio.isAudioOnly && !audio.hasVideo)
        assertEquals(listOf("Audio", "Audio", "mp4"), listOf(audio.quality, audio.label, audio.ext))
        assertEquals(1234L, audio.sizeBytes)
        assertNull(audio.videoCodec)
        val video = DtoMappers.mapFormat(FormatDto(formatId = "v", qualityLabel = "1080p", container = "webm",
            fileSize = 99.0, size = "5", hasVideo = true, hasAudio = true, recommended = true))!!
        assertEquals(listOf("1080p", "webm"), listOf(video.quality, video.ext))
        // fileSize 99.0 is used in preference to the size string "5".
        assertEquals(99L, video.sizeBytes)
        assertTrue(!video.isAudioOnly && video.recommended)
        // A size string that does not parse gives null bytes rather than an error.
        assertNull(DtoMappers.mapFormat(FormatDto(formatId = "x", size = "big"))!!.sizeBytes)
    }

    @Test
    fun statusClampsProgressAndFallsBackOnUrlsAndNames() {
        // 120.5 clamps to 100, and with no downloadUrl the videoUrl is used. A missing status
        // becomes "unknown" and a missing job id becomes empty.
        val s = DtoMappers.mapStatus(DownloadStatusResponse(progress = 120.5, videoUrl = "v", audioUrl = "a"))
        assertEquals(listOf(100f, "v", "unknown", ""), listOf(s.progress, s.downloadUrl, s.status, s.jobId))
        assertEquals(0f, DtoMappers.mapStatus(DownloadStatusResponse(progress = -3.0)).progress)
        assertEquals(0f, DtoMappers.mapStatus(DownloadStatusResponse()).progress)
        assertEquals("a", DtoMappers.mapStatus(DownloadStatusResponse(audioUrl = "a")).downloadUrl)
        // An explicit downloadUrl takes precedence over videoUrl.
        assertEquals("d", DtoMappers.mapStatus(DownloadStatusResponse(downloadUrl = "d", videoUrl = "v")).downloadUrl)
    }
}
