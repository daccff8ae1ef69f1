package site.fenratix.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import site.fenratix.app.core.prefs.AppPrefs

/**
 * Fades and slides [content] in the first time it is composed. With animations turned off in the
 * settings, the content starts visible.
 */
@Composable
fun EntranceAnimation(content: @Composable () -> Unit) {
    val visible = remember {
        MutableTransitionState(!AppPrefs.animations.value).apply { targetState = true }
    }
    AnimatedVisibility(
        visibleState = visible,
        enter = fadeIn() + slideInVertically { it / 6 },
    ) {
        content()
    }
}
