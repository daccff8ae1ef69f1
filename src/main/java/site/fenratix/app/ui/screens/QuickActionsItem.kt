/*
 * Puts the quick actions block inside EntranceAnimation as a lazy-list item, passing the
 * navigation callback through to every card unchanged.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import site.fenratix.app.ui.components.EntranceAnimation

@Composable
internal fun LazyItemScope.QuickActionsItem(onNavigate: (String) -> Unit) {
    EntranceAnimation {
        QuickActionsContent(onNavigate = onNavigate)
    }
}
