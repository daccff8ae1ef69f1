/*
 * Holds six float styling values for one drawer item, two in dp.
 */
package site.fenratix.app.ui

data class DrawerItemVisuals(
    val elevationDp: Float,
    val pressScale: Float,
    val shadowAlpha: Float,
    val accentAlpha: Float,
    val tileAlpha: Float,
    val cornerRadiusDp: Float,
)
