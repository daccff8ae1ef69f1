/*
 * Builds the app's root navigation graph as a single NavHost that maps string routes to screens,
 * starting at "home". The download-flow screens all receive the same viewModel, so they read and
 * change one shared state. Screens leave their route only through the caller-supplied navigateTo
 * and navigateUserRequested callbacks, never through navController directly.
 */
package site.fenratix.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import site.fenratix.app.ui.screens.DownloadCompletedScreen
import site.fenratix.app.ui.screens.DownloadProgressScreen
import site.fenratix.app.ui.screens.DownloadsScreen
import site.fenratix.app.ui.screens.FavoritesScreen
import site.fenratix.app.ui.screens.FormatSelectionScreen
import site.fenratix.app.ui.screens.HistoryScreen
import site.fenratix.app.ui.screens.VideoInfoScreen

/** Escopo do [NavHost] na raiz da navegação da app. */
internal class FenratixRootNavContent(
    private val navController: NavHostController,
    private val viewModel: FenratixViewModel,
    private val navigateUserRequested: (String) -> Unit,
    private val navigateTo: (String) -> Unit,
) {
    @Composable
    fun invoke(innerPadding: PaddingValues) {
        // The caller's padding is applied once to the host, so every destination inherits it.
        NavHost(
            navController = navController,
            startDestination = "home",
            modifier = Modifier.padding(innerPadding),
        ) {
            // Route strings here must match those passed to navigateTo, since navigating to an
            // unregistered route throws at runtime.
            composable("home") {
                // Home is the only screen that receives navigateUserRequested; every other
                // callback in this graph goes through navigateTo.
                HomeComposable(viewModel, navigateUserRequested)
            }
            // Prebuilt content lambdas from FenratixRootComposables are used here instead of an
            // inline block.
            composable("analyze", content = FenratixRootComposables.analyzeContent)
            composable("videoInfo") {
                VideoInfoScreen(viewModel)
            }
            composable("format") {
                FormatSelectionScreen(viewModel)
            }
            composable("progress") {
                DownloadProgressScreen(viewModel)
            }
            composable("completed") {
                // reset runs before navigateTo so that "home" opens on cleared state rather than
                // the finished download.
                DownloadCompletedScreen(
                    viewModel = viewModel,
                    onNewDownload = {
                        viewModel.reset()
                        navigateTo("home")
                    },
                )
            }
            // History, favorites and downloads share the same back action to "home"; history and
            // favorites get no viewModel.
            composable("history") {
                HistoryScreen(onBackToHome = { navigateTo("home") })
            }
            composable("favorites") {
                FavoritesScreen(onBackToHome = { navigateTo("home") })
            }
            composable("downloads") {
                DownloadsScreen(viewModel, onBackToHome = { navigateTo("home") })
            }
            composable("premium", content = FenratixRootComposables.premiumContent)
            composable("settings", content = FenratixRootComposables.settingsContent)
            composable("help", content = FenratixRootComposables.helpContent)
            composable("about", content = FenratixRootComposables.aboutContent)
        }
    }
}
