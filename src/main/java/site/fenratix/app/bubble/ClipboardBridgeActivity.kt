/*
 * Reads the clipboard from inside a launched activity and reports the result through the single
 * callback slot in ClipboardReadBridge. The requester is expected to set that slot and then start
 * the activity with intent(context); onCreate then checks the action, reads the clip, takes and
 * clears the slot, invokes it and finishes. If the slot is empty when onCreate runs, the result is
 * only logged.
 */
package site.fenratix.app.bubble

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import site.fenratix.app.core.bubble.ClipboardExtractor
import site.fenratix.app.core.bubble.DetectedLink

/**
 * No-UI bridge activity that reads the clipboard while the app is in the
 * foreground, hands the detected link to the pending [ClipboardReadBridge]
 * callback and finishes right away.
 */
internal class ClipboardBridgeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without this action finishes at once, without reading the clipboard or touching
        // the pending callback.
        if (intent?.action != ACTION_READ_CLIPBOARD) {
            finish()
            return
        }
        Log.i(TAG, "activity foreground — clipboard read requested")
        Log.i(TAG, "android sdk: ${Build.VERSION.SDK_INT}")
        val link = readClipboard()
        // Take the pending callback and clear it so it fires only once.
        val onResult = ClipboardReadBridge.onResult
        ClipboardReadBridge.onResult = null
        // Runs synchronously on the main thread before finish(), and gets null both when there is
        // no clip and when nothing was detected.
        onResult?.invoke(link)
        Log.i(TAG, if (link != null) "detected: ${link.platform}" else "detection failed")
        finish()
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "activity resumed")
    }

    private fun readClipboard(): DetectedLink? {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        if (clip == null) {
            Log.i(TAG, "clip exists: false")
            return null
        }
        Log.i(TAG, "clip exists: true")
        Log.i(TAG, "item count: ${clip.itemCount}")
        // Text and URI strings go into separate lists in item order, so an item that has both adds
        // to each list.
        val texts = mutableListOf<String>()
        val uris = mutableListOf<String>()
        for (i in 0 until clip.itemCount) {
            val item = clip.getItemAt(i)
            val hasText = item.text != null
            val hasUri = item.uri != null
            Log.i(TAG, "item[$i] text available: $hasText, uri available: $hasUri")
            // runCatching swallows a failing item, so that item is skipped and the other items are
            // still read.
            if (hasText) {
                // coerceToText resolves text/html, text/uri-list, styled text, etc.
                runCatching { item.coerceToText(this)?.toString()?.trim()?.let(texts::add) }
            }
            if (hasUri) {
                runCatching { item.uri?.toString()?.let(uris::add) }
            }
        }
        val link = ClipboardExtractor.detectFromItems(texts, uris)
        Log.i(TAG, if (link != null) "detected: ${link.platform}" else "detection failed")
        return link
    }

    companion object {
        private const val TAG = "FENRATIX_CLIPBOARD"
        const val ACTION_READ_CLIPBOARD = "site.fenratix.app.action.READ_CLIPBOARD"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-activity context such as a
         * service.
         */
        fun intent(context: Context): Intent =
            Intent(context, ClipboardBridgeActivity::class.java)
                .setAction(ACTION_READ_CLIPBOARD)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
