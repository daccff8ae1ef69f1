package site.fenratix.app.ui

/**
 * Derives the full rendering spec for one drawer item from its UI state (selected / pressed) and the
 * active theme. `dark` is passed in, keeping this pure and unit-testable.
 */
fun drawerItemVisuals(selected: Boolean, pressed: Boolean, dark: Boolean): DrawerItemVisuals {
    // Elevation: selected lifts one step above normal; pressed dips slightly (toward the floor).
    var elevation = if (selected) DrawerVisualSpec.ELEVATION_SELECTED_DP else DrawerVisualSpec.ELEVATION_NORMAL_DP
    // Example: selected 7 − 1.2 = 5.8 and normal 3 − 1.2 = 1.8. The floor of 0 only applies if the
    // drop ever exceeds the normal elevation.
    if (pressed) elevation = (elevation - DrawerVisualSpec.PRESS_ELEVATION_DROP_DP).coerceAtLeast(DrawerVisualSpec.ELEVATION_MIN_DP)

    // The selected checks come before dark alone, so a selected item in dark theme gets the
    // selected-dark alpha.
    val shadowAlpha = when {
        selected && dark -> DrawerVisualSpec.SHADOW_ALPHA_SELECTED_DARK
        selected -> DrawerVisualSpec.SHADOW_ALPHA_SELECTED_LIGHT
        dark -> DrawerVisualSpec.SHADOW_ALPHA_NORMAL_DARK
        else -> DrawerVisualSpec.SHADOW_ALPHA_NORMAL_LIGHT
    }
    // Selected capsule fill alpha; none when not selected.
    val accentAlpha = when {
        // Checked first, so an unselected item has no capsule fill in either theme.
        !selected -> 0f
        dark -> DrawerVisualSpec.ACCENT_ALPHA_DARK
        else -> DrawerVisualSpec.ACCENT_ALPHA_LIGHT
    }
    // Same tile alpha for every item, depending only on the theme.
    val tileAlpha = if (dark) DrawerVisualSpec.TILE_ALPHA_DARK else DrawerVisualSpec.TILE_ALPHA_LIGHT

    // Scale is 0.97 while pressed and 1.0 otherwise. The corner radius never varies with state.
    return DrawerItemVisuals(
        elevationDp = elevation,
        pressScale = if (pressed) DrawerVisualSpec.PRESS_SCALE else DrawerVisualSpec.SCALE_MAX,
        shadowAlpha = shadowAlpha,
        accentAlpha = accentAlpha,
        tileAlpha = tileAlpha,
        cornerRadiusDp = DrawerVisualSpec.CORNER_RADIUS_DP,
    )
}
