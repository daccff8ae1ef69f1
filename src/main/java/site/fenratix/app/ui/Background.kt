/*
 * Renders a full-screen backdrop in stacked layers: the theme background colour, the cropped
 * artwork, a darkening vertical gradient, three blurred coloured glows, and then the caller's
 * content on top. One infinite transition drives a 0..1 value whose scaled pixel offsets shift the
 * glows. Those offsets are applied only when the caller asks for animation and the system animator
 * scale is above zero.
 */
package site.fenratix.app.ui

import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import site.fenratix.app.R
import site.fenratix.app.ui.theme.Cyan
import site.fenratix.app.ui.theme.Pink
import site.fenratix.app.ui.theme.Purple

/**
 * The background artwork, with slow-drifting cyan / purple / pink radial glows on top.
 */
@Composable
fun FenratixBackground(animated: Boolean, content: @Composable () -> Unit) {
    val ctx = LocalContext.current
    // Respect REDUCE_MOTION-ish behaviour: if animation scale is 0, don't animate.
    val systemAnimationsOn = remember {
        // Read once and remembered, so a settings change takes effect only after this composable
        // leaves composition and is composed again.
        Settings.Global.getFloat(ctx.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f
    }
    val animate = animated && systemAnimationsOn

    val infinite = rememberInfiniteTransition(label = "bg")
    // A linear 14 s sweep up and then back down, so one full drift cycle lasts 28 s; it keeps
    // running even when animate is false.
    val t by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(14_000, easing = LinearEasing), RepeatMode.Reverse),
        label = "drift",
    )
    // IntOffset is in pixels, so dx spans 0..36 px and dy spans 0..24 px; at t = 0.5 they are 18
    // and 12.
    val dx = (t * 36).roundToInt()
    val dy = (t * 24).roundToInt()

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Image(
            painter = painterResource(R.drawable.fenratix_app_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Darken toward the bottom.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colorScheme.background.copy(alpha = 0.25f),
                        MaterialTheme.colorScheme.background.copy(alpha = 0.55f),
                        MaterialTheme.colorScheme.background.copy(alpha = 0.80f),
                    ),
                ),
            ),
        )
        Glow(Cyan, 40 + (if (animate) dx else 0), 90 + (if (animate) dy else 0), 360)
        // Purple takes dy on x and dx on y, so it moves 0..24 px sideways and 0..36 px down,
        // unlike the other two glows.
        Glow(Purple, -140 + (if (animate) dy else 0), 300 + (if (animate) dx else 0), 400)
        Glow(Pink, 30 + (if (animate) dx else 0), 620 + (if (animate) dy else 0), 320)
        content()
    }
}

/**
 * Draws one square of size dp at pixel offset (x, y), blurred by 90 dp and filled with a radial
 * fade from the colour at 22% alpha to transparent.
 */
@Composable
private fun Glow(color: Color, x: Int, y: Int, size: Int) {
    Box(
        Modifier
            .offset { IntOffset(x, y) }
            .size(size.dp)
            .blur(90.dp)
            .background(
                Brush.radialGradient(
                    listOf(color.copy(alpha = 0.22f), Color.Transparent),
                    radius = size.dp.value,
                ),
            ),
    )
}
