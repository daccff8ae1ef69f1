/*
 * Builds the settings page: theme chips, switches for animations and notifications,
 * default-quality chips, language chips and the version row. Four settings are flows from
 * SettingsViewModel collected into state, so a setter's write shows up once the flow emits. The
 * language is a plain value read once. Choices is a generic chip row that marks the option equal
 * to the current value, and SwitchRow pairs a label with a switch.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import site.fenratix.app.R
import site.fenratix.app.core.language.LocaleManager
import site.fenratix.app.core.theme.ThemeMode
import site.fenratix.app.ui.SettingsViewModel
import site.fenratix.app.ui.appVersionName
import site.fenratix.app.ui.components.SectionTitle

/**
 * Theme, animations, notifications, default quality and language, then the version. Every
 * choice is written through [SettingsViewModel] at once; a new language restarts the activity.
 */
@Composable
fun SettingsScreen(vm: SettingsViewModel = viewModel(factory = SettingsViewModel.Factory)) {
    // Needed only to read the version name for the About row.
    val context = LocalContext.current
    // Each collected value drives its control's checked state. A tap calls the setter and the UI
    // changes only when the flow emits the new value.
    val theme by vm.themeMode.collectAsStateWithLifecycle()
    val animations by vm.animations.collectAsStateWithLifecycle()
    val notifications by vm.notifications.collectAsStateWithLifecycle()
    val quality by vm.defaultQuality.collectAsStateWithLifecycle()
    // Not observable; read once, since picking another language restarts the activity anyway.
    val language = remember { vm.languageCode }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SectionTitle(stringResource(R.string.settings_appearance))
        Text(stringResource(R.string.settings_theme), style = MaterialTheme.typography.bodyLarge)
        // Choices is generic, so ThemeMode values are compared with the collected mode by
        // equality.
        Choices(
            listOf(
                ThemeMode.SYSTEM to stringResource(R.string.settings_theme_system),
                ThemeMode.LIGHT to stringResource(R.string.settings_theme_light),
                ThemeMode.DARK to stringResource(R.string.settings_theme_dark),
            ),
            selected = theme,
            onSelect = vm::setTheme,
        )
        // The setter receives the switch's new value directly as a method reference.
        SwitchRow(stringResource(R.string.settings_animations), animations, vm::setAnimations)

        SectionTitle(stringResource(R.string.settings_notifications))
        // The setter receives the new checked value directly, just as the animations switch does.
        SwitchRow(stringResource(R.string.settings_notifications_enable), notifications, vm::setNotifications)

        SectionTitle(stringResource(R.string.settings_downloads))
        // The stored quality is matched against "best", "1080p" and "720p" by string equality, so
        // a stored value outside these leaves no chip checked.
        Text(stringResource(R.string.settings_default_quality), style = MaterialTheme.typography.bodyLarge)
        // "best" matches no height, so FormatPicker falls back to its own order.
        Choices(
            listOf(
                "best" to stringResource(R.string.settings_quality_best),
                "1080p" to stringResource(R.string.settings_quality_1080),
                "720p" to stringResource(R.string.settings_quality_720),
            ),
            selected = quality,
            onSelect = vm::setDefaultQuality,
        )

        SectionTitle(stringResource(R.string.settings_language))
        // "auto" comes first, then each supported code with its display name. getValue throws if a
        // supported code has no entry in displayNames.
        Choices(
            listOf("auto" to stringResource(R.string.settings_language_auto)) +
                LocaleManager.supported.map { it to LocaleManager.displayNames.getValue(it) },
            selected = language,
            onSelect = { if (it != language) vm.setLanguage(it) },
        )

        SectionTitle(stringResource(R.string.settings_about))
        // SpaceBetween puts the label at the start and the version at the end of the full-width
        // row.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(stringResource(R.string.settings_version), style = MaterialTheme.typography.bodyLarge)
            Text(appVersionName(context), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** A row of chips, one per option; the chip of [selected] is checked. */
@Composable
private fun <T> Choices(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    // A chip is checked only when its value equals selected. If no option matches, none is
    // checked, and if several match, all are.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, label) ->
            FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
}

/**
 * The label takes the remaining width, so the switch stays at the row's end. Only the switch
 * itself toggles, and a tap on the label does nothing.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
