/*
 * Composable about screen in a centered, vertically scrolling column. It shows the brand wordmark,
 * tagline and version line, two branding images loaded from app assets inside cards, and two
 * footer lines. All text comes from string resources, and the version is read through
 * appVersionName with the current context.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Spacer

import site.fenratix.app.R
import site.fenratix.app.ui.appVersionName
import site.fenratix.app.ui.components.FenratixAsyncImage
import site.fenratix.app.ui.components.FenratixCard
import site.fenratix.app.ui.components.FenratixWordmarkLogo

@Composable
fun AboutScreen() {
    val context = LocalContext.current

    // verticalScroll comes before padding, so the 20dp inset belongs to the scrolled content and
    // moves with it instead of staying fixed at the viewport edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        FenratixWordmarkLogo(iconSize = 48.dp)
        Spacer(Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.tagline),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.drawer_version, appVersionName(context)),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(24.dp))
        FenratixCard(modifier = Modifier.fillMaxWidth()) {
            FenratixAsyncImage(
                model = LocalContext.current.assets,
                assetPath = "branding/intro-divergent-x.webp",
                platform = null,
                contentDescription = stringResource(R.string.cd_brand_intro_divergent_x),
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(9f / 16f)
                    .padding(10.dp),
                contentScale = ContentScale.Fit,
            )
        }
        Spacer(Modifier.height(12.dp))
        FenratixCard(modifier = Modifier.fillMaxWidth()) {
            FenratixAsyncImage(
                model = LocalContext.current.assets,
                assetPath = "branding/intro-mark-on-wordmark.webp",
                platform = null,
                contentDescription = stringResource(R.string.cd_brand_intro_mark_on_wordmark),
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4f / 3f)
                    .padding(10.dp),
                contentScale = ContentScale.Fit,
            )
        }
        Spacer(Modifier.height(20.dp))
        // textAlign centers each footer line's wrapped text; the column already centers each Text
        // horizontally but not the lines within it.
        Text(
            text = stringResource(R.string.nav_play_soon),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.footer_brand),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
