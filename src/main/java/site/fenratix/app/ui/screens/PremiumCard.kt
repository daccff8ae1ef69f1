/*
 * Draws the home screen's premium teaser, a clickable card with a tinted icon beside three stacked
 * string resources. The whole card is the tap target, and the caller decides what onClick opens.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import site.fenratix.app.R

/** Home teaser for the premium screen: title, short pitch and a call to action. */
@Composable
internal fun PremiumCard(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // With onClick the Card itself is clickable, so a tap anywhere on it, icon and texts included,
    // calls onClick.
    Card(onClick = onClick, modifier = modifier) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description, so it is not announced and the title text
            // carries the meaning.
            Icon(Icons.Filled.WorkspacePremium, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(34.dp))
            Spacer(Modifier.width(14.dp))
            Column {
                // Texts come from string resources resolved in composition, so they follow the
                // current locale.
                Text(stringResource(R.string.home_premium_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(
                    stringResource(R.string.home_premium_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The call to action is only styled text, not a button. It has no click of its own
                // and relies on the card's onClick.
                Text(
                    stringResource(R.string.home_premium_cta),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }
    }
}
