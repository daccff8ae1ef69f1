package site.fenratix.app.bubble

import site.fenratix.app.core.bubble.DetectedLink

/**
 * Single-slot, same-process handoff of the clipboard read result from
 * [ClipboardBridgeActivity] to whoever requested the read.
 */
internal object ClipboardReadBridge {
    /**
     * Volatile so that a callback stored on one thread is seen when the activity reads it.
     */
    @Volatile
    var onResult: ((DetectedLink?) -> Unit)? = null
}
