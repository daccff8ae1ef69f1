/*
 * resolve tries pixel dimensions first, then a platform keyword, then the 16:9 neutral value, and
 * always clamps the result; the other methods are its steps and can also be called alone.
 */
package site.fenratix.app.ui.components

import java.util.Locale

/**
 * Resolve media aspect ratio (width / height) for feed cards and hero thumbnails.
 * Prefer real dimensions; fall back to platform defaults.
 */
object ThumbnailRatio {
    const val LANDSCAPE_16_9 = 16f / 9f
    const val PORTRAIT_9_16 = 9f / 16f
    const val SQUARE = 1f
    const val NEUTRAL = LANDSCAPE_16_9
    const val MIN = 0.45f
    const val MAX = 2.4f

    fun fromDimensions(width: Int?, height: Int?): Float? {
        if (width == null || height == null || width <= 0 || height <= 0) return null
        return width.toFloat() / height.toFloat()
    }

    fun forPlatform(platform: String?): Float? {
        return when (val key = platform?.trim()?.lowercase(Locale.ROOT)) {
            null, "" -> null
            else -> when {
                // These are substring matches, so any key containing these letters, such as
                // "music.youtube.com", counts as 16:9.
                key.contains("youtube") || key.contains("youtu") -> LANDSCAPE_16_9
                key.contains("tiktok") -> PORTRAIT_9_16
                else -> null
            }
        }
    }

    fun resolve(platform: String?, width: Int?, height: Int?): Float {
        val ratio = fromDimensions(width, height)
            ?: forPlatform(platform)
            ?: NEUTRAL
        return clamp(ratio)
    }

    fun clamp(ratio: Float): Float {
        // NaN or non-positive ratios fall back to NEUTRAL rather than MIN; a 3000x1000 image gives
        // 3.0, which is clamped to 2.4.
        if (ratio.isNaN() || ratio <= 0f) return NEUTRAL
        return ratio.coerceIn(MIN, MAX)
    }
}
