/*
 * Exposes the current download as three observable flows. begin marks a run active and clears the
 * old status and URI, update and setLocalUri publish as it runs, finish only drops the active flag
 * so the last values stay readable, and reset clears all three.
 */
package site.fenratix.app.download

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import site.fenratix.app.domain.model.DownloadStatus

/**
 * Process-wide, live download state.
 */
object DownloadProgressState {
    private val _active = MutableStateFlow(false)
    val active: StateFlow<Boolean> = _active

    private val _status = MutableStateFlow<DownloadStatus?>(null)
    val status: StateFlow<DownloadStatus?> = _status

    private val _localUri = MutableStateFlow<String?>(null)
    val localUri: StateFlow<String?> = _localUri

    fun begin() {
        _active.value = true
        _status.value = null
        _localUri.value = null
    }

    fun update(status: DownloadStatus) {
        _status.value = status
    }

    fun setLocalUri(uri: String?) {
        _localUri.value = uri
    }

    fun finish() {
        _active.value = false
    }

    fun reset() {
        _active.value = false
        _status.value = null
        _localUri.value = null
    }
}
