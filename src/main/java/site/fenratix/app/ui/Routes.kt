/*
 * Route strings for navigation. Each value is distinct, and the first six equal the drawer's
 * destination keys.
 */
package site.fenratix.app.ui

/** Navigation routes. */
object Routes {
    const val HOME = "home"
    const val HISTORY = "history"
    const val FAVORITES = "favorites"
    const val DOWNLOADS = "downloads"
    const val PREMIUM = "premium"
    const val SETTINGS = "settings"

    const val ANALYZE = "analyze"
    const val VIDEO_INFO = "videoInfo"
    const val FORMAT = "format"
    const val PROGRESS = "progress"
    const val COMPLETED = "completed"
    const val HELP = "help"
    const val ABOUT = "about"
}
