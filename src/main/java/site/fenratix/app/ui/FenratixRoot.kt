/*
 * Builds the app's root Compose UI. It picks light or dark from ThemeManager's mode and hosts the
 * drawer, top bar and navigation graph. It also turns navigation requests from three sources into
 * NavController calls: view-model events, deep-link screen targets and deep-link URLs. Each source
 * goes through a LaunchedEffect that returns early while the back stack is still null, then
 * navigates and clears its request. Some routes first try a StartIo interstitial; when one is
 * shown, navigation waits for the ad's callback instead of happening at once.
 */
package site.fenratix.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import site.fenratix.app.R
import site.fenratix.app.ads.startio.StartIoAdManager
import site.fenratix.app.ads.startio.StartIoInterstitialTrigger
import site.fenratix.app.ads.startio.StartIoNavigationAdGate
import site.fenratix.app.core.prefs.AppPrefs
import site.fenratix.app.core.theme.ThemeManager
import site.fenratix.app.core.theme.ThemeMode
import site.fenratix.app.ui.theme.FenratixTheme

/**
 * Routes where the top bar shows the menu button; any other route, including null, gets a back
 * arrow.
 */
private val topLevelRoutes = setOf(
    "home", "history", "favorites", "downloads",
    "premium", "settings", "help", "about",
)

/**
 * Only these three drawer routes can show an ad; null, for example for "settings", sends the
 * caller straight to navigation.
 */
private fun adTriggerForRoute(route: String): StartIoInterstitialTrigger? =
    when (route) {
        "history" -> StartIoInterstitialTrigger.OPEN_HISTORY
        "favorites" -> StartIoInterstitialTrigger.OPEN_FAVORITES
        "downloads" -> StartIoInterstitialTrigger.OPEN_DOWNLOADS
        else -> null
    }

/** Top-level app scaffold: drawer, top bar, and the navigation graph. */
@Composable
fun FenratixRoot(model: FenratixViewModel = viewModel(factory = FenratixViewModel.Factory)) {
    val nav = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current

    val themeMode by ThemeManager.mode.collectAsStateWithLifecycle()
    val animations by AppPrefs.animations.collectAsStateWithLifecycle()
    // SYSTEM defers to the device's dark setting, read during composition.
    val darkTheme = when (themeMode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
    }

    // The result callback is empty, so the grant or denial is not acted on here.
    val notificationPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }
    // Keyed on Unit, so the request runs once when FenratixRoot enters composition;
    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
    // skip the request.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Apply ViewModel-requested navigation exactly once per event.
    val navEvent by model.navigation.collectAsStateWithLifecycle()
    val backStack by nav.currentBackStackEntryAsState()
    // Maps a target name to a navigate call. Popping "analyze" inclusively means back from
    // videoInfo skips the analyze screen. Popping "progress" means back from completed does not
    // return to the finished progress screen. Unknown targets do nothing.
    val applyNavigation = { target: String ->
        when (target) {
            "videoInfo" -> nav.navigate("videoInfo") { popUpTo("analyze") { inclusive = true } }
            "format" -> nav.navigate("format")
            "progress" -> nav.navigate("progress")
            "completed" -> nav.navigate("completed") {
                popUpTo("progress") { inclusive = true }
            }
            "analyze" -> nav.navigate("analyze")
            "home" -> nav.navigate("home") {
                // Pops back to the existing home entry, and single-top stops a second home from
                // being pushed on top of it.
                popUpTo("home") { inclusive = false }
                launchSingleTop = true
            }
            else -> Unit
        }
    }

    // The key includes whether the back stack is null, so the effect runs again once the graph is
    // set, even when the event itself did not change.
    LaunchedEffect(navEvent, backStack == null) {
        val target = navEvent ?: return@LaunchedEffect
        // Waits for the NavHost's graph: a new activity's view model may ask at once (a download
        // that ended before it was created).
        if (backStack == null) return@LaunchedEffect
        val activity = context as? Activity
        val trigger = when (target) {
            "videoInfo" -> StartIoInterstitialTrigger.AFTER_ANALYSIS
            "completed" -> StartIoInterstitialTrigger.AFTER_DOWNLOAD
            else -> null
        }
        // The && chain calls showInterstitial only when there is a trigger and an Activity. When
        // it returns true, navigation runs later in the callback; otherwise, as for "format",
        // which has no trigger, navigation happens immediately on the next line.
        val showAd = trigger != null &&
            activity != null &&
            StartIoAdManager.showInterstitial(activity, trigger) {
                applyNavigation(target)
            }
        if (!showAd) applyNavigation(target)
        // The event is cleared right after dispatch, so in the ad case it is already cleared
        // before the ad's callback navigates.
        model.onNavigationHandled()
    }

    // popUpTo("home") non-inclusive clears everything above home, so going from history to
    // favorites turns the stack home, history into home, favorites. The drawer close runs in its
    // own coroutine, so navigation does not wait for the animation.
    val navigateTo: (String) -> Unit = { route ->
        scope.launch { drawerState.close() }
        nav.navigate(route) {
            launchSingleTop = true
            popUpTo("home") { inclusive = false }
        }
    }

    // Drawer navigation: close the drawer, show an interstitial if one is due, then navigate.
    val navigateUserRequested: (String) -> Unit = { route ->
        scope.launch { drawerState.close() }
        val trigger = adTriggerForRoute(route)
        val activity = context as? Activity
        if (trigger != null && activity != null) {
            // When tryBegin returns false, the tap is dropped entirely: no ad and no navigation.
            if (StartIoNavigationAdGate.tryBegin(route)) {
                val adShown = StartIoAdManager.showInterstitial(activity, trigger) {
                    // The gate is released before navigating on both the ad path and the no-ad
                    // path, so a later tap can pass tryBegin again.
                    StartIoNavigationAdGate.end()
                    navigateTo(route)
                }
                if (!adShown) {
                    StartIoNavigationAdGate.end()
                    navigateTo(route)
                }
            }
        } else {
            navigateTo(route)
        }
    }

    // Null until the NavHost has a current entry; topBarTitle then falls back to the app name.
    val currentRoute = backStack?.destination?.route

    // Deep link: open the requested screen, then clear the request.
    val pendingTarget by AppDeepLinks.target.collectAsStateWithLifecycle()
    LaunchedEffect(pendingTarget, backStack == null) {
        // Navigation waits until the NavHost has set its graph (a link that started the app).
        if (backStack == null) return@LaunchedEffect
        // Only the downloads screen is handled, yet any non-null target is consumed, so an
        // unrecognised target is dropped.
        if (pendingTarget == AppDeepLinks.SCREEN_DOWNLOADS) navigateTo("downloads")
        if (pendingTarget != null) AppDeepLinks.consume()
    }

    // Deep link: go home and hand an incoming URL to the view model.
    val pendingUrl by AppDeepLinks.pendingUrl.collectAsStateWithLifecycle()
    LaunchedEffect(pendingUrl, backStack == null) {
        if (backStack == null) return@LaunchedEffect
        val url = pendingUrl
        // A null or blank URL is neither handled nor consumed. Otherwise the app goes home first,
        // so the view model's reaction starts from the home screen.
        if (!url.isNullOrBlank()) {
            navigateTo("home")
            model.onExternalUrl(url)
            AppDeepLinks.consumeUrl()
        }
    }

    // Theme wraps the background, which wraps the content, so the screens draw over
    // FenratixBackground in the chosen colours.
    FenratixTheme(darkTheme = darkTheme) {
        FenratixBackground(animated = animations) {
            FenratixRootContent(
                drawerState = drawerState,
                currentRoute = currentRoute,
                onDrawerNavigate = navigateUserRequested,
                scope = scope,
                context = context,
                nav = nav,
                onNavigate = navigateTo,
                snackbar = snackbar,
                model = model,
            )
        }
    }
}

/** Maps the active destination route to its top-bar title. */
@Composable
private fun topBarTitle(route: String?): String = when (route) {
    "home" -> stringResource(R.string.app_name)
    "analyze" -> stringResource(R.string.analyze_title)
    "videoInfo" -> stringResource(R.string.videoinfo_title)
    "format" -> stringResource(R.string.format_title)
    "progress" -> stringResource(R.string.progress_title)
    "completed" -> stringResource(R.string.completed_title)
    "history" -> stringResource(R.string.history_title)
    "favorites" -> stringResource(R.string.favorites_title)
    "downloads" -> stringResource(R.string.nav_downloads)
    "settings" -> stringResource(R.string.settings_title)
    "premium" -> stringResource(R.string.nav_premium)
    "help" -> stringResource(R.string.help_title)
    "about" -> stringResource(R.string.about_title)
    else -> stringResource(R.string.app_name)
}

/** Shares the app's share text via the system share sheet. */
private fun shareApp(context: Context) {
    // Plain-text ACTION_SEND carrying the share_text string; the chooser with a null title lets
    // the user pick the target app.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text))
    }
    // runCatching discards any exception from startActivity, so a failed share leaves the UI
    // unchanged.
    runCatching { context.startActivity(Intent.createChooser(intent, null)) }
}

/**
 * Drawer, top bar, snackbar host and the navigation graph. The top-bar icons are the shared
 * lambdas of [FenratixRootComposables]. Top-level routes show the menu, the others a back arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FenratixRootContent(
    drawerState: DrawerState,
    currentRoute: String?,
    onDrawerNavigate: (String) -> Unit,
    scope: CoroutineScope,
    context: Context,
    nav: NavHostController,
    onNavigate: (String) -> Unit,
    snackbar: SnackbarHostState,
    model: FenratixViewModel,
) {
    // The drawer uses the ad-aware navigation, while the settings action in the top bar uses plain
    // navigation without an ad.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                DrawerContent(currentRoute, onNavigate = onDrawerNavigate, onShare = { shareApp(context) })
            }
        },
    ) {
        Scaffold(
            // Transparent, so the FenratixBackground behind stays visible.
            containerColor = Color.Transparent,
            topBar = {
                TopAppBar(
                    title = { Text(topBarTitle(currentRoute)) },
                    navigationIcon = {
                        if (currentRoute in topLevelRoutes) {
                            // open() is a suspend function, so it is launched in the remembered
                            // scope rather than called from the click handler.
                            IconButton(
                                onClick = { scope.launch { drawerState.open() } },
                                content = FenratixRootComposables.menuIcon,
                            )
                        } else {
                            // Pops one entry; on deeper screens this follows the popUpTo rules set
                            // when they were pushed.
                            IconButton(onClick = { nav.popBackStack() }, content = FenratixRootComposables.backIcon)
                        }
                    },
                    actions = {
                        if (currentRoute != "settings") {
                            // Hidden on the settings screen itself, so there is no way to push
                            // settings onto settings from the top bar.
                            IconButton(onClick = { onNavigate("settings") }, content = FenratixRootComposables.settingsIcon)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
            snackbarHost = { SnackbarHost(snackbar) },
        ) { innerPadding ->
            FenratixRootNavContent(nav, model, onDrawerNavigate, onNavigate).invoke(innerPadding)
        }
    }
}
