/*
 * Shows the premium card at full width with 20dp side and 12dp vertical padding, and sends the
 * route "premium" to the caller's navigation callback when clicked.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun PremiumCardContent(onNavigate: (String) -> Unit) {
    PremiumCard(
        onClick = { onNavigate("premium") },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
    )
}
