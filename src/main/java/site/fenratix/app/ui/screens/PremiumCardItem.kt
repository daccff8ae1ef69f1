/*
 * Puts the premium card inside EntranceAnimation as a lazy-list item; being a LazyItemScope
 * extension, it can only be called from within one.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import site.fenratix.app.ui.components.EntranceAnimation

@Composable
internal fun LazyItemScope.PremiumCardItem(onNavigate: (String) -> Unit) {
    EntranceAnimation {
        PremiumCardContent(onNavigate = onNavigate)
    }
}
