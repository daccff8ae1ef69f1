package site.fenratix.app.core.bubble

/** A detected supported reel URL and the platform it belongs to. */
data class DetectedLink(val url: String, val platform: String)
