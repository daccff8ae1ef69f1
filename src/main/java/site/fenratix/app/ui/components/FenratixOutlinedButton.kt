/*
 * Keeps the same 50 dp minimum height and small shape as the main button, with the strength of the
 * outline tied to the enabled state.
 */
package site.fenratix.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Secondary action button with a primary outline and label. */
@Composable
fun FenratixOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The border drops from 0.8 to 0.3 alpha when disabled; the label colours come from the
    // Material defaults.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 50.dp),
        enabled = enabled,
        shape = MaterialTheme.shapes.small,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = if (enabled) 0.8f else 0.3f)),
    ) {
        Text(text, fontWeight = FontWeight.SemiBold)
    }
}
