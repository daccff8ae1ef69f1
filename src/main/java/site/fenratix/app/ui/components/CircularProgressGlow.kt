/*
 * Draws a progress ring whose value is clamped and animated before drawing, so the arc and the
 * centred percentage always show the same interpolated number. Three arcs are stacked on one
 * canvas that fills the box: a full track, a wide translucent glow, then the sharp gradient arc.
 */
package site.fenratix.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import site.fenratix.app.ui.theme.Cyan
import site.fenratix.app.ui.theme.Pink
import site.fenratix.app.ui.theme.Primary
import site.fenratix.app.ui.theme.Purple

/**
 * A progress ring for [progress] in 0..1: a faint track, a wide translucent glow and the gradient
 * arc on top, with the percentage in the middle.
 */
@Composable
fun CircularProgressGlow(progress: Float, size: Dp, modifier: Modifier = Modifier) {
    // Clamping first means 1.3 animates to 1, drawing a full 360° ring labelled 100%.
    val shown by animateFloatAsState(progress.coerceIn(0f, 1f), label = "progress")
    val track = MaterialTheme.colorScheme.surfaceVariant
    // The list starts and ends with Cyan, so the colours meet without a seam where the sweep wraps
    // around.
    val brush = Brush.sweepGradient(listOf(Cyan, Primary, Purple, Pink, Cyan))
    Box(modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val stroke = 12.dp.toPx()
            drawArc(track, 0f, 360f, false, style = Stroke(stroke))
            // Starts at 12 o'clock and runs clockwise.
            drawArc(brush, -90f, 360f * shown, false, alpha = 0.25f, style = Stroke(stroke * 2.2f, cap = StrokeCap.Round))
            drawArc(brush, -90f, 360f * shown, false, style = Stroke(stroke, cap = StrokeCap.Round))
        }
        // Rounded from the animated value, so 0.456 shows 46%.
        Text(
            "${(shown * 100).roundToInt()}%",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}
