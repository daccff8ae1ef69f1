/*
 * Opens the Premium, Help and About screens from the navigation drawer. For each, it checks that
 * the title shows in the top bar and the fixed texts show outside the drawer. The premium test
 * also checks that PremiumManager reports no premium.
 */
package site.fenratix.app.ui

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import site.fenratix.app.Backend
import site.fenratix.app.MainActivity
import site.fenratix.app.await
import site.fenratix.app.core.premium.PremiumManager

/** J12 and J13: the premium, help and about screens. */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Each text must match at least one node outside the drawer; the first match is asserted.
     */
    private fun shows(vararg texts: String) = texts.forEach { compose.screen(it).assertExists() }

    @Test
    fun premiumShowsWhatItBringsAndThatItIsNotActive() {
        compose.drawer("Premium")
        compose.waitForTitle("Premium")
        shows("No ads, priority downloads", "Download from other apps", "Floating bubble", "Premium is not active")
        // The flag is read straight from PremiumManager, beside the screen's text.
        assertFalse(PremiumManager.isPremium.value)
    }

    @Test
    fun helpShowsTheFaq() {
        compose.drawer("Help and support")
        compose.waitForTitle("Help")
        shows("How do I download a video?", "Which sites are supported?", "Where are my files?")
    }

    @Test
    fun aboutShowsLogoVersionAndBrandingImages() {
        compose.drawer("About")
        compose.waitForTitle("About")
        shows("FenraTix", "Version 1.0.0", "Analyze. Choose. Download.")
        // An image is shown only once its asset is read; until then a plain box stands in.
        for (image in listOf("FenraTix artwork: divergent X", "FenraTix logo mark on the wordmark")) {
            // Waits up to 10 seconds per image for a node with that content description.
            compose.await(10_000) { compose.onAllNodes(hasContentDescription(image)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    companion object {
        @get:ClassRule @JvmStatic val backend = Backend()
    }
}
