package site.fenratix.app.ui

/**
 * Single source of truth for the drawer visual language: geometry, elevation, scale, alphas,
 * motion timings and the header block.
 */
object DrawerVisualSpec {
    // Shape / geometry.
    const val CORNER_RADIUS_DP = 18f
    const val TILE_CORNER_RADIUS_DP = 13f
    const val ICON_SIZE_DP = 22f
    /**
     * Tile (40) and icon (22) are smaller than this 48dp minimum, so the item's padding has to
     * make up the touch target.
     */
    const val MIN_TOUCH_TARGET_DP = 48f
    const val TILE_SIZE_DP = 40f
    const val ICON_LABEL_GAP_DP = 12f
    const val ITEM_VERTICAL_PADDING_DP = 12f
    const val ITEM_HORIZONTAL_MARGIN_DP = 10f
    const val ITEM_VERTICAL_GAP_DP = 4f

    // Elevation (dp). Higher when selected.
    const val ELEVATION_MIN_DP = 0f
    /**
     * Kept apart so that a pressed selected item (5.8) still sits above an idle normal one (3).
     */
    const val ELEVATION_NORMAL_DP = 3f
    const val ELEVATION_SELECTED_DP = 7f
    const val ELEVATION_MAX_DP = 12f
    const val PREMIUM_ELEVATION_DP = 6f
    /**
     * Must stay below ELEVATION_NORMAL_DP, or pressed normal items clamp to the 0 floor.
     */
    const val PRESS_ELEVATION_DROP_DP = 1.2f // subtle dip while pressed

    // Press scale: idle 1.0 -> pressed 0.97.
    const val PRESS_SCALE = 0.97f
    const val SCALE_MIN = 0.9f
    const val SCALE_MAX = 1.0f

    // Selection: capsule fill alpha.
    const val ACCENT_ALPHA_DARK = 0.26f
    /**
     * Dark theme uses higher alphas throughout, here 0.26 against 0.16.
     */
    const val ACCENT_ALPHA_LIGHT = 0.16f

    // Per-item icon-tile alpha, shared by all items.
    const val TILE_ALPHA_DARK = 0.16f
    const val TILE_ALPHA_LIGHT = 0.08f

    // Shadow alpha.
    const val SHADOW_ALPHA_SELECTED_DARK = 0.44f
    /**
     * Selected shadows are stronger than normal ones in each theme: 0.26 against 0.16 in light.
     */
    const val SHADOW_ALPHA_SELECTED_LIGHT = 0.26f
    const val SHADOW_ALPHA_NORMAL_DARK = 0.30f
    const val SHADOW_ALPHA_NORMAL_LIGHT = 0.16f

    // Motion timings (ms).
    const val ANIM_PRESS_MS = 110
    /**
     * Press is the shortest (110) and accent the longest (140).
     */
    const val ANIM_ELEVATION_MS = 130
    const val ANIM_ACCENT_MS = 140

    // Header block.
    const val HEADER_CORNER_RADIUS_DP = 20f
    const val HEADER_ELEVATION_DP = 4f
    const val HEADER_GRADIENT_ALPHA_DARK = 0.22f
    const val HEADER_GRADIENT_ALPHA_LIGHT = 0.10f
    const val HEADER_SHADOW_ALPHA_DARK = 0.30f
    const val HEADER_SHADOW_ALPHA_LIGHT = 0.14f
}
