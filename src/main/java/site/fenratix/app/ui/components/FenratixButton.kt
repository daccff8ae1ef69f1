/*
 * Wraps a Material button around a clipped gradient background. The shape is shared by the clip
 * and the button, and the colours are fixed to transparent and white in both states, so the
 * disabled look comes only from the 0.5 alpha applied to the whole button.
 */
package site.fenratix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import site.fenratix.app.ui.theme.FenratixPrimaryGradient
import site.fenratix.app.ui.theme.White

/** Main action button: white label on the primary gradient, faded while disabled. */
@Composable
fun FenratixButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // One shape serves both the clip and the button, so the gradient and the pressed ripple share
    // the same outline.
    val shape = MaterialTheme.shapes.small
    // The container is transparent so the gradient drawn behind it shows through.
    Button(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = 50.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(shape)
            .background(FenratixPrimaryGradient),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = White,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = White,
        ),
    ) {
        // The label colour comes from contentColor above, white whether enabled or not.
        Text(text, fontWeight = FontWeight.SemiBold)
    }
}
