/*
 * Describes one drawer entry; an entry with no route counts as an action.
 */
package site.fenratix.app.ui

import androidx.annotation.StringRes

data class DrawerDestination(
    val key: String,
    @StringRes val labelRes: Int,
    val icon: DrawerIcon,
    val route: String? = null,
) {
    val isAction: Boolean get() = route == null
}
