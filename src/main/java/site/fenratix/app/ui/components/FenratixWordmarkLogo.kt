/*
 * Lays out the logo image and the app name in one vertically centred row, 10 dp apart; only the
 * image size is adjustable.
 */
package site.fenratix.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import site.fenratix.app.R
import site.fenratix.app.ui.theme.FenratixTextGradient

/** The logo mark followed by the app name drawn in the text gradient. */
@Composable
fun FenratixWordmarkLogo(iconSize: Dp = 40.dp, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, since the app name beside it already gives screen readers the
        // label.
        Image(
            painter = painterResource(R.drawable.satub_logo),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
        )
        // The text gradient is set as the style's brush, so it fills the letters rather than a
        // background.
        Text(
            text = stringResource(R.string.app_name),
            style = MaterialTheme.typography.headlineSmall.copy(brush = FenratixTextGradient),
            fontWeight = FontWeight.Bold,
        )
    }
}
