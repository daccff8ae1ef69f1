/*
 * Computes transfer speed and remaining time from byte counts, and formats bytes, speed and time
 * as short strings, with null shown as a dash.
 */
package site.fenratix.app.download

import java.util.Locale

object TransferMetrics {
    /**
     * For example, 512000 bytes over 2000 ms gives 256000.0. Returns null when no time has passed
     * or nothing was received, which avoids dividing by zero.
     */
    fun speedBps(bytes: Long, elapsedMs: Long): Double? {
        if (elapsedMs <= 0L || bytes <= 0L) return null
        return bytes * 1000.0 / elapsedMs
    }

    /**
     * Returns 0 once the known total is reached. Returns null without a total or a positive speed.
     * For example, a total of 10000000 with 4000000 done at 200000 B/s gives 30.
     */
    fun etaSeconds(totalBytes: Long?, downloadedBytes: Long, speedBps: Double?): Long? {
        val total = totalBytes ?: return null
        if (total <= downloadedBytes) return 0L
        if (speedBps == null || speedBps <= 0.0) return null
        val remaining = total - downloadedBytes
        return (remaining / speedBps).toLong().coerceAtLeast(0L)
    }

    fun formatBytes(bytes: Long?): String {
        if (bytes == null) return "—"
        val size = bytes.toDouble()
        return when {
            // Units step by 1024, and Locale.ROOT keeps a dot as the decimal mark, so 1536 becomes
            // 1.5 KB.
            size < 1024 -> String.format(Locale.ROOT, "%.0f B", size)
            size < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f KB", size / 1024.0)
            size < 1024 * 1024 * 1024 -> String.format(Locale.ROOT, "%.2f MB", size / (1024.0 * 1024.0))
            else -> String.format(Locale.ROOT, "%.2f GB", size / (1024.0 * 1024.0 * 1024.0))
        }
    }

    fun formatSpeed(bps: Double?): String {
        if (bps == null) return "—"
        return when {
            bps < 1024 -> String.format(Locale.ROOT, "%.1f B/s", bps)
            bps < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f KB/s", bps / 1024.0)
            bps < 1024 * 1024 * 1024 -> String.format(Locale.ROOT, "%.2f MB/s", bps / (1024.0 * 1024.0))
            else -> String.format(Locale.ROOT, "%.2f GB/s", bps / (1024.0 * 1024.0 * 1024.0))
        }
    }

    fun formatEta(seconds: Long?): String {
        if (seconds == null) return "—"
        // Minutes are truncated, so 3725 shows as 1 h 2 min and 3600 shows as 1 h.
        if (seconds < 60) return "$seconds s"
        if (seconds < 3600) return "${seconds / 60} min"
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        if (m > 0) return "$h h $m min"
        return "$h h"
    }
}
