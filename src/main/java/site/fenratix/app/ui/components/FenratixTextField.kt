/*
 * Binds an outlined field to a value held by the caller, which must update it in onValueChange for
 * typing to show.
 */
package site.fenratix.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Single-line outlined text field with a floating label. */
@Composable
fun FenratixTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
) {
    // singleLine keeps the field to one row, so Enter does not insert a line break.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        shape = MaterialTheme.shapes.small,
        modifier = modifier,
    )
}
