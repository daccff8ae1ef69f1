package site.fenratix.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import site.fenratix.app.R

/** Resolves a localized message resource for an error category key. */
fun String.errorRes(): Int =
    when (this) {
        "error_no_format" -> R.string.error_no_format
        "error_network" -> R.string.error_network
        "error_interrupted" -> R.string.error_interrupted
        "error_invalid_url" -> R.string.error_invalid_url
        "error_server" -> R.string.error_server
        "error_auth" -> R.string.error_auth
        "error_file" -> R.string.error_file
        else -> R.string.error_generic
    }

/** Shows a localized error for the given category key, or nothing if it is null. */
@Composable
fun ErrorText(errorKey: String?, modifier: Modifier = Modifier) {
    // A null key composes nothing at all, not even empty space.
    if (errorKey == null) return
    // errorRes maps any unrecognised key to error_generic, so stringResource always receives an
    // existing id.
    Text(
        text = stringResource(errorKey.errorRes()),
        modifier = modifier,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
    )
}
