/*
 * Tests FormatPicker.defaultSelection's fallback order and UrlValidator's acceptance rules. It
 * also checks which status strings DownloadStatus treats as terminal, and TransferMetrics' speed,
 * ETA and text formatting, all with literal inputs.
 */
package site.fenratix.app.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import site.fenratix.app.domain.model.DownloadStatus
import site.fenratix.app.domain.model.FormatOption
import site.fenratix.app.download.TransferMetrics

/** FormatPicker, UrlValidator, DownloadStatus states and TransferMetrics. */
class DomainRulesTest {
    /**
     * The id and quality are the same string and both tracks are present, so results can be
     * compared by id.
     */
    private fun f(quality: String, recommended: Boolean = false) =
        FormatOption(quality, quality, null, "mp4", null, true, true, false, null, recommended)

    @Test
    fun defaultFormatIsRecommendedThenPreferenceThen1080Then720ThenFirst() {
        val list = listOf(f("480p"), f("720p"), f("1080p"))
        assertNull(FormatPicker.defaultSelection(emptyList(), "720p"))
        // A recommended 480p wins over a 1080p preference.
        assertEquals("480p", FormatPicker.defaultSelection(list.map { f(it.quality, it.quality == "480p") }, "1080p")?.id)
        assertEquals("720p", FormatPicker.defaultSelection(list, "720p")?.id)
        // A preference of "720" still picks 720p.
        assertEquals("720p", FormatPicker.defaultSelection(list, "720")?.id)
        assertEquals("1080p", FormatPicker.defaultSelection(list, "480p")?.id)
        // Without a usable preference, 1080p comes first, then 720p, then the first entry, as the
        // next two lines show.
        assertEquals("1080p", FormatPicker.defaultSelection(list, null)?.id)
        assertEquals("720p", FormatPicker.defaultSelection(list.take(2), "1080p")?.id)
        assertEquals("480p", FormatPicker.defaultSelection(list.take(1), "720p")?.id)
    }

    @Test
    fun onlyHttpLinksWithAHostUpTo2048CharsAreValid() {
        assertTrue(UrlValidator.isValid("  https://video.example/watch?v=1 "))
        assertTrue(UrlValidator.isValid("HTTP://video.example"))
        for (bad in listOf(null, "", "   ", "not a link", "ftp://video.example/a", "https://", "http://exa mple.com",
            "https://video.example/" + "a".repeat(2030))) {
            assertFalse(bad.toString(), UrlValidator.isValid(bad))
        }
    }

    @Test
    fun terminalStatesAreExactSpellings() {
        fun s(status: String, phase: String? = null) = DownloadStatus("j", status, 0f, null, null, null, phase, null, null)
        for (done in listOf("completed", "success", "done")) assertTrue(s(done).isCompleted && s(done).isTerminal)
        for (failed in listOf("failed", "error")) assertTrue(s(failed).isFailed && s(failed).isTerminal)
        assertTrue(s("cancelled").isCancelled && s("cancelled").isTerminal)
        // Matching is exact and case-sensitive, so "Completed" and "canceled" are not terminal.
        for (running in listOf("queued", "downloading", "saving", "Completed", "canceled")) assertFalse(running, s(running).isTerminal)
        // isSavingLocally follows the phase, not the status.
        assertTrue(s("downloading", "saving").isSavingLocally)
    }

    @Test
    fun transferSpeedEtaAndTheirTexts() {
        // 2,048,000 bytes over 2000 ms is 1,024,000 bytes per second; zero elapsed time or zero
        // bytes gives null.
        assertEquals(1_024_000.0, TransferMetrics.speedBps(2_048_000, 2000)!!, 0.0)
        assertNull(TransferMetrics.speedBps(10, 0))
        assertNull(TransferMetrics.speedBps(0, 10))
        // 20 MiB total minus 10 MiB done at 1 MiB/s leaves 10 s. When done equals total the ETA is
        // 0 even with no speed; otherwise a missing speed or total gives null.
        assertEquals(10L, TransferMetrics.etaSeconds(20_971_520, 10_485_760, 1_048_576.0))
        assertEquals(0L, TransferMetrics.etaSeconds(100, 100, null))
        assertNull(TransferMetrics.etaSeconds(100, 10, null))
        assertNull(TransferMetrics.etaSeconds(null, 10, 5.0))
        // Under 1024 bytes it shows whole bytes; KB has one decimal and MB two, so 1536 gives 1.5
        // KB. Null shows a dash.
        assertEquals(listOf("1023 B", "1.5 KB", "2.00 MB", "—"),
            listOf(1023L, 1536L, 2_097_152L, null).map(TransferMetrics::formatBytes))
        assertEquals(listOf("512.0 B/s", "1.0 KB/s", "—"), listOf(512.0, 1024.0, null).map(TransferMetrics::formatSpeed))
        // Up to 59 s is shown in seconds, and whole minutes drop the seconds. Hours add minutes
        // only when there are some, so 3720 gives 1 h 2 min.
        assertEquals(listOf("59 s", "2 min", "1 h", "1 h 2 min", "—"),
            listOf(59L, 120L, 3600L, 3720L, null).map(TransferMetrics::formatEta))
    }
}
