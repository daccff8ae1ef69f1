/*
 * Holds a pending screen name and a pending URL as observable state; callers set one, collectors
 * react, then clear it with the matching consume call.
 */
package site.fenratix.app.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object AppDeepLinks {
    const val EXTRA_SCREEN = "fenratix_screen"
    const val EXTRA_URL = "fenratix_url"
    const val SCREEN_DOWNLOADS = "downloads"

    private val _target = MutableStateFlow<String?>(null)
    val target: StateFlow<String?> = _target

    private val _pendingUrl = MutableStateFlow<String?>(null)
    val pendingUrl: StateFlow<String?> = _pendingUrl

    /**
     * StateFlow skips equal values, so an unconsumed repeat emits nothing.
     */
    fun navigate(screen: String) { _target.value = screen }

    fun navigateWithUrl(url: String) { _pendingUrl.value = url }

    fun consume() { _target.value = null }

    fun consumeUrl() { _pendingUrl.value = null }
}
