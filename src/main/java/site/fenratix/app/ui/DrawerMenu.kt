package site.fenratix.app.ui

import site.fenratix.app.R

/**
 * Single source of truth for the drawer destinations (order, icon, label and target route).
 */
object DrawerMenu {

    // Stable semantic keys (one per item).
    const val KEY_HOME = "home"
    const val KEY_HISTORY = "history"
    const val KEY_FAVORITES = "favorites"
    const val KEY_DOWNLOADS = "downloads"
    const val KEY_PREMIUM = "premium"
    const val KEY_SETTINGS = "settings"
    const val KEY_SHARE = "share"
    const val KEY_RATE = "rate"
    const val KEY_HELP = "help"
    const val KEY_ABOUT = "about"

    /**
     * List order is the drawer order. Share sits at index 6, the value of
     * SECOND_GROUP_START_INDEX, so adding or moving an item above it means updating that constant.
     * The route literals match the Routes values and must stay in step with them. Share carries a
     * null route.
     */
    val destinations: List<DrawerDestination> = listOf(
        // Primary navigation
        DrawerDestination(KEY_HOME, R.string.nav_home, DrawerIcon.HOME, Routes.HOME),
        DrawerDestination(KEY_HISTORY, R.string.nav_history, DrawerIcon.HISTORY, "history"),
        DrawerDestination(KEY_FAVORITES, R.string.nav_favorites, DrawerIcon.FAVORITES, "favorites"),
        DrawerDestination(KEY_DOWNLOADS, R.string.nav_downloads, DrawerIcon.DOWNLOADS, "downloads"),
        DrawerDestination(KEY_PREMIUM, R.string.nav_premium, DrawerIcon.PREMIUM, "premium"),
        DrawerDestination(KEY_SETTINGS, R.string.nav_settings, DrawerIcon.SETTINGS, "settings"),
        // Secondary (share / feedback / legal)
        DrawerDestination(KEY_SHARE, R.string.nav_share_app, DrawerIcon.SHARE, null),
        DrawerDestination(KEY_RATE, R.string.nav_rate, DrawerIcon.STAR, "about"),
        DrawerDestination(KEY_HELP, R.string.nav_help_support, DrawerIcon.HELP, "help"),
        DrawerDestination(KEY_ABOUT, R.string.nav_about, DrawerIcon.INFO, "about"),
    )

    /** Index where the "secondary group" begins (Share / Rate / Help / About). */
    const val SECOND_GROUP_START_INDEX: Int = 6
}
