package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import site.fenratix.app.R

/** Short introduction, the three FAQ entries, then the support note. */
@Composable
fun HelpScreen() {
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.help_intro), style = MaterialTheme.typography.bodyLarge)
        listOf(
            R.string.help_faq_how to R.string.help_faq_how_a,
            R.string.help_faq_supported to R.string.help_faq_supported_a,
            R.string.help_faq_where to R.string.help_faq_where_a,
        ).forEach { (question, answer) -> TitledTextCard(question, answer) }
        Text(
            stringResource(R.string.help_support_note),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
