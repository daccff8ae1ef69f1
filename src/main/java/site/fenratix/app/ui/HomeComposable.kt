/*
 * Builds the home list as four lazy items: the centred headline and subheadline, then three screen
 * parts that get the view model or the navigation callback. The state is collected once here and
 * handed down as a State object, so its value is read inside the URL card rather than here, and a
 * change recomposes the parts that read it.
 */
package site.fenratix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import site.fenratix.app.R
import site.fenratix.app.ui.screens.HomeScreenItemContent
import site.fenratix.app.ui.screens.PremiumCardItem
import site.fenratix.app.ui.screens.QuickActionsItem

/**
 * Home screen: headline, the URL card (field, Paste, Download, error), quick actions and the
 * premium card. Quick actions go through [navigateUserRequested], so they pass the same
 * navigation ad gate as the drawer.
 */
@Composable
fun HomeComposable(viewModel: FenratixViewModel, navigateUserRequested: (String) -> Unit) {
    // The lifecycle-aware collection stops while the screen is below STARTED and resumes when it
    // returns.
    val state = viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The vertical content padding adds space above the first item and below the last, inside the
    // scrolling area.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 16.dp)) {
        item {
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(R.string.home_headline),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(
                    stringResource(R.string.home_subheadline),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 6.dp, bottom = 8.dp),
                )
            }
        }
        // The URL card gets the view model, the state holder and the context together.
        item { HomeScreenItemContent(viewModel, state, context) }
        // The quick actions and the premium card both take navigateUserRequested rather than a
        // controller, so their navigation passes the caller's gate.
        item { QuickActionsItem(navigateUserRequested) }
        item { PremiumCardItem(navigateUserRequested) }
    }
}
