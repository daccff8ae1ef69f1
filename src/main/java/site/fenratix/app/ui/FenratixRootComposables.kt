/*
 * Keeps the top-bar icon lambdas and the per-destination screen lambdas as object fields, so
 * callers hand over one long-lived reference instead of building a new lambda on each composition.
 */
package site.fenratix.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import site.fenratix.app.R
import site.fenratix.app.ui.screens.AboutScreen
import site.fenratix.app.ui.screens.AnalyzeScreen
import site.fenratix.app.ui.screens.HelpScreen
import site.fenratix.app.ui.screens.PremiumScreen
import site.fenratix.app.ui.screens.SettingsScreen

/**
 * Shared instances of the non-capturing composable lambdas used by FenratixRoot.
 */
object FenratixRootComposables {
    /**
     * The menu icon's accessibility label reuses the home navigation string, resolved when the
     * icon composes.
     */
    internal val menuIcon: @Composable () -> Unit = { Icon(Icons.Default.Menu, stringResource(R.string.nav_home)) }

    /**
     * Passes a null content description, so this arrow gets no spoken label of its own.
     */
    internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }

    internal val settingsIcon: @Composable () -> Unit = { Icon(Icons.Default.Settings, stringResource(R.string.nav_settings)) }

    /**
     * Matches a navigation destination content block; neither the scope nor the back stack entry
     * is read, so no route arguments reach the screen.
     */
    internal val analyzeContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { AnalyzeScreen() }

    internal val premiumContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { PremiumScreen() }

    internal val settingsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { SettingsScreen() }

    internal val helpContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { HelpScreen() }

    internal val aboutContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { AboutScreen() }
}
