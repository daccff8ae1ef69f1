/*
 * Shows a static, scrollable description of premium: an icon, a subtitle, three feature cards and
 * a closing note. It reads PremiumManager.isPremium and adds a warning line only while that is
 * false. TitledTextCard is the shared card that turns two string resource ids into a title over a
 * description.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import site.fenratix.app.R
import site.fenratix.app.core.premium.PremiumManager

/**
 * What premium brings, and its state. There is no purchase here: nothing sets
 * [PremiumManager.isPremium], so the screen says premium is not active.
 */
@Composable
fun PremiumScreen() {
    // Collecting without an initial value is only possible for a StateFlow, so the current value
    // is read at once and each change recomposes the screen.
    val premium by PremiumManager.isPremium.collectAsStateWithLifecycle()
    // The scroll modifier comes before the padding, so the padding scrolls with the content and
    // long texts still fit on small screens.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.WorkspacePremium, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(56.dp))
        Text(
            stringResource(R.string.premium_subtitle),
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
        // The card titles use the same home_premium_ string keys as the home teaser texts, so
        // editing those strings changes both places.
        TitledTextCard(R.string.home_premium_features, R.string.premium_features_desc)
        TitledTextCard(R.string.home_premium_from_apps, R.string.premium_from_apps_desc)
        TitledTextCard(R.string.home_premium_bubble, R.string.premium_bubble_desc)
        // When premium is true nothing is shown in this place, so the screen then differs only by
        // this missing line.
        if (!premium) {
            Text(
                stringResource(R.string.premium_not_active),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
        }
        // Shown whatever the premium state is.
        Text(
            stringResource(R.string.premium_soon),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/** A card with a [title] and its [description] (premium features, help's FAQ entries). */
@Composable
internal fun TitledTextCard(title: Int, description: Int) {
    // title and description must be string resource ids; any other id fails when stringResource
    // resolves it.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(title), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Text(stringResource(description), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
