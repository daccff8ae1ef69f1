/*
 * Checks the drawer's static model and the values drawerItemVisuals gives for normal,
 * selected-in-dark and pressed entries. On the model side, Share is the only action, it sits at
 * SECOND_GROUP_START_INDEX, and Rate routes to ABOUT.
 */
package site.fenratix.app.ui

import org.junit.Assert.assertEquals
import org.junit.Test

/** The drawer's entries and the look of a selected or pressed entry. */
class DrawerModelTest {
    @Test
    fun onlyShareIsAnActionAndItOpensTheSecondGroup() {
        val actions = DrawerMenu.destinations.withIndex().filter { it.value.isAction }
        // Exactly one entry is an action, the Share entry, and its index is the start of the
        // second group.
        assertEquals(listOf(DrawerMenu.SECOND_GROUP_START_INDEX to DrawerMenu.KEY_SHARE), actions.map { it.index to it.value.key })
        assertEquals(Routes.ABOUT, DrawerMenu.destinations.single { it.key == DrawerMenu.KEY_RATE }.route)
    }

    @Test
    fun selectionLiftsAndFillsPressDipsAndShrinks() {
        val normal = drawerItemVisuals(selected = false, pressed = false, dark = false)
        assertEquals(DrawerItemVisuals(3f, 1f, 0.16f, 0f, 0.08f, 18f), normal)
        val selectedDark = drawerItemVisuals(selected = true, pressed = false, dark = true)
        assertEquals(listOf(7f, 0.44f, 0.26f, 0.16f), listOf(selectedDark.elevationDp, selectedDark.shadowAlpha, selectedDark.accentAlpha, selectedDark.tileAlpha))
        val pressed = drawerItemVisuals(selected = true, pressed = true, dark = false)
        // A selected entry pressed in the light theme gets elevation 5.8 and scale 0.97.
        assertEquals(listOf(5.8f, 0.97f, 0.26f, 0.16f), listOf(pressed.elevationDp, pressed.pressScale, pressed.shadowAlpha, pressed.accentAlpha))
    }
}
