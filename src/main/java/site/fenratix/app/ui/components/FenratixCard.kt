/*
 * Gives every card the same medium shape, surface container and 3 dp resting elevation, passing
 * the column content straight to Card.
 */
package site.fenratix.app.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A surface card with the medium shape and a soft shadow. */
@Composable
fun FenratixCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The content keeps Card's own column layout, with no inner padding added here.
    Card(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
        content = content,
    )
}
