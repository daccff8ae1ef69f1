package site.fenratix.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import site.fenratix.app.stubs.AndroidKeyStoreProvider

/**
 * The start command (README): the app as its host starts it, under Robolectric. The manifest's
 * FenratixApplication and MainActivity are created by Robolectric; a link given as fenratix.link
 * is handed over as a shared text. The main looper runs until the screen settles, then the
 * texts on screen are printed and a PNG of the screen is written. Not a test: the test command
 * does not run it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        AndroidKeyStoreProvider.install()
        val context = ApplicationProvider.getApplicationContext<FenratixApplication>()
        val intent = Intent(context, MainActivity::class.java)
        link?.let { intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it) }
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        // Network replies arrive on other threads: run the looper and the frames while they come.
        repeat(settleSeconds * 10) {
            Thread.sleep(100)
            compose.waitForIdle()
        }
        compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE).lines()
            .filter { "Text = '" in it }.forEach { println(it.substringAfter("Text = ").trim()) }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(png).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen written to $png")
        }
    }

    companion object {
        // System properties, as the test runs in Robolectric's sandbox, apart from main's statics.
        private val link = System.getProperty("fenratix.link")?.takeIf { it.isNotBlank() }
        private val png = System.getProperty("fenratix.png", "target/screen.png")
        private val settleSeconds = System.getProperty("fenratix.settle", "5").toInt()

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
