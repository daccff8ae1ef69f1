/*
 * Builds the home "quick actions" block: a section title, then two rows of two QuickCards (history
 * and downloads, then favorites and settings). Each card reports a fixed route string through the
 * one onNavigate callback, so the caller decides how a route is handled. The cards only keep the
 * routes, titles and icons the caller sees; changing a route string here also changes what the
 * callback receives.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import site.fenratix.app.R
import site.fenratix.app.ui.components.SectionTitle

@Composable
internal fun QuickActionsContent(onNavigate: (String) -> Unit) {
    androidx.compose.foundation.layout.Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
    ) {
        SectionTitle(stringResource(R.string.home_quick_title))
        Spacer(Modifier.height(12.dp))
        // Both cards carry weight(1f), so they split the row's width equally after the 10dp gap is
        // taken out; for example, a 360dp screen leaves 320dp inside the 20dp side padding, which
        // gives two cards of 155dp each.
        androidx.compose.foundation.layout.Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            QuickCard(
                icon = Icons.Filled.History,
                title = stringResource(R.string.nav_history),
                modifier = Modifier.weight(1f),
                onClick = { onNavigate("history") },
            )
            QuickCard(
                icon = Icons.Filled.Download,
                title = stringResource(R.string.nav_downloads),
                modifier = Modifier.weight(1f),
                onClick = { onNavigate("downloads") },
            )
        }
        Spacer(Modifier.height(10.dp))
        // The second row repeats the first row's 10dp spacing and equal weights, so its cards line
        // up in columns with the cards above.
        androidx.compose.foundation.layout.Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            QuickCard(
                icon = Icons.Filled.Favorite,
                title = stringResource(R.string.nav_favorites),
                modifier = Modifier.weight(1f),
                onClick = { onNavigate("favorites") },
            )
            QuickCard(
                icon = Icons.Filled.Settings,
                title = stringResource(R.string.nav_settings),
                modifier = Modifier.weight(1f),
                onClick = { onNavigate("settings") },
            )
        }
    }
}
