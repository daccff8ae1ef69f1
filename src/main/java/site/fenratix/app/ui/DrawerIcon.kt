/*
 * Lists the fixed set of icon choices a drawer entry can carry.
 */
package site.fenratix.app.ui

enum class DrawerIcon {
    HOME,
    HISTORY,
    FAVORITES,
    DOWNLOADS,
    PREMIUM,
    SETTINGS,
    SHARE,
    STAR,
    HELP,
    INFO,
}
