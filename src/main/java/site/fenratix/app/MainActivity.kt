package site.fenratix.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import site.fenratix.app.core.language.LocaleManager
import site.fenratix.app.ui.AppDeepLinks
import site.fenratix.app.ui.FenratixRoot

/**
 * Single activity hosting the Compose UI. Incoming intents (the download notification, a link
 * shared from another app or handed over in [AppDeepLinks.EXTRA_URL]) are passed to
 * [AppDeepLinks], which [FenratixRoot] observes.
 */
class MainActivity : ComponentActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Applies the chosen language before any resource is read.
        super.attachBaseContext(LocaleManager.apply(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { FenratixRoot() }
        // A recreated activity already handled its intent.
        if (savedInstanceState == null) handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        intent.getStringExtra(AppDeepLinks.EXTRA_SCREEN)?.let { AppDeepLinks.navigate(it) }
        val url = intent.getStringExtra(AppDeepLinks.EXTRA_URL)
            ?: if (intent.action == Intent.ACTION_SEND && intent.type == "text/plain") {
                intent.getStringExtra(Intent.EXTRA_TEXT)
            } else {
                null
            }
        url?.trim()?.takeIf { it.isNotEmpty() }?.let { AppDeepLinks.navigateWithUrl(it) }
    }
}
