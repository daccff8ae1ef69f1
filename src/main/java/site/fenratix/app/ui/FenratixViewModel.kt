/*
 * Drives one analyze-then-download session. A URL is checked and sent to the repository, the
 * returned formats are split into video and audio lists with a default pick, and a download job is
 * created and handed to a foreground service. Progress comes back through the shared
 * DownloadProgressState, which the init collector watches for terminal statuses; each becomes
 * either a completed record with a history entry or an error code. Screen changes are published as
 * route strings that the UI must clear with onNavigationHandled once acted on. startDownload and
 * reset clear handledJobId and the progress state so that the next job's outcome is not skipped.
 */
package site.fenratix.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import site.fenratix.app.core.analytics.AnalyticsManager
import site.fenratix.app.core.network.FenratixApiClient
import site.fenratix.app.core.prefs.AppPrefs
import site.fenratix.app.data.local.HistoryStore
import site.fenratix.app.data.repository.FenratixException
import site.fenratix.app.data.repository.FenratixRepositoryImpl
import site.fenratix.app.domain.FormatPicker
import site.fenratix.app.domain.UrlValidator
import site.fenratix.app.domain.model.DownloadStatus
import site.fenratix.app.domain.model.FormatOption
import site.fenratix.app.domain.model.HistoryEntry
import site.fenratix.app.domain.model.MediaKind
import site.fenratix.app.domain.repository.FenratixRepository
import site.fenratix.app.download.DownloadForegroundService
import site.fenratix.app.download.DownloadProgressState

/**
 * Single ViewModel shared across the analysis flow (Home → Video Info → Format → …).
 * Coordinates the backend calls (via [FenratixRepository]) with the live progress coming
 * from [DownloadProgressState].
 */
class FenratixViewModel(
    application: Application,
    private val repository: FenratixRepository
) : AndroidViewModel(application) {

    /**
     * Every update copies the current value, so fields not named in a copy call keep their
     * previous contents.
     */
    private val _state = MutableStateFlow(FenratixUiState())
    val state: StateFlow<FenratixUiState> = _state.asStateFlow()

    /** One-shot navigation requests; reset to null via [onNavigationHandled] once consumed. */
    private val _navigation = MutableStateFlow<String?>(null)
    /**
     * Route names emitted here are "analyze", "videoInfo", "format", "progress", "completed" and
     * "home".
     */
    val navigation: StateFlow<String?> = _navigation

    /**
     * Job id of the last terminal status acted on, so the same terminal status seen again does not
     * repeat navigation or history writes.
     */
    private var handledJobId: String? = null

    init {
        // Translate live download progress into a completed/failed UI outcome.
        viewModelScope.launch {
            // Only the first terminal status per job id reaches onTerminal; null and in-progress
            // statuses are ignored.
            DownloadProgressState.status.collect { status ->
                if (status == null || !status.isTerminal) return@collect
                if (status.jobId == handledJobId) return@collect
                handledJobId = status.jobId
                onTerminal(status)
            }
        }
    }

    fun onNavigationHandled() { _navigation.value = null }

    fun onUrlChange(value: String) {
        // Editing the URL clears any error shown for the previous value.
        _state.value = _state.value.copy(url = value, error = null)
    }

    /** Called when the app receives a URL from outside. */
    fun onExternalUrl(url: String) {
        onUrlChange(url)
        // analyze reads the URL from state, which is why onUrlChange must run first.
        analyze()
    }

    fun analyze() {
        // Only the trimmed copy is validated and sent; the state keeps the text as typed.
        val url = _state.value.url.trim()
        if (!UrlValidator.isValid(url)) {
            // Errors are stored as key strings, the same kind that userMessage and onTerminal
            // produce.
            _state.value = _state.value.copy(error = "error_invalid_url")
            return
        }
        _state.value = _state.value.copy(isAnalyzing = true, error = null)
        // Navigation happens before the request so the loading screen shows while the coroutine
        // waits.
        _navigation.value = "analyze"
        viewModelScope.launch {
            try {
                val meta = repository.analyze(url)
                // Wrapped so that an analytics failure cannot turn a successful analysis into an
                // error.
                runCatching { AnalyticsManager.analyze(true, meta.platform) }
                // A format lands in the video list unless it is audio-only without video. One with
                // hasVideo true and isAudioOnly true appears in both lists.
                val video = meta.formats.filter { it.hasVideo || !it.isAudioOnly }
                val audio = meta.formats.filter { it.isAudioOnly }
                val defaultHeight = AppPrefs.defaultQuality.value
                // If the picker finds nothing for the preferred height, the first video format is
                // used; with no video formats the selection is null.
                val chosen = FormatPicker.defaultSelection(video, defaultHeight) ?: video.firstOrNull()
                // analysisId grows by one per successful analysis, for example from 0 to 1, giving
                // each result a distinct id.
                _state.value = _state.value.copy(
                    isAnalyzing = false,
                    analysisId = _state.value.analysisId + 1,
                    metadata = meta,
                    videoFormats = video,
                    audioFormats = audio,
                    selectedKind = MediaKind.VIDEO,
                    selectedFormat = chosen,
                    error = null
                )
                _navigation.value = "videoInfo"
            } catch (e: CancellationException) {
                // Leaving (the view model cleared) is no failed analysis.
                throw e
            } catch (e: Exception) {
                // The failure is reported with no platform, since no metadata was received.
                runCatching { AnalyticsManager.analyze(false, null) }
                _state.value = _state.value.copy(isAnalyzing = false, error = userMessage(e))
                _navigation.value = "home"
            } finally {
                // Clears the loading flag on paths where neither branch did, such as the rethrown
                // cancellation.
                if (_state.value.isAnalyzing) {
                    _state.value = _state.value.copy(isAnalyzing = false)
                }
            }
        }
    }

    fun openFormatSelection() { _navigation.value = "format" }

    fun selectKind(kind: MediaKind) {
        val current = _state.value
        // Re-selecting the current kind keeps the user's chosen format instead of resetting it.
        if (current.selectedKind == kind) return
        val list = if (kind == MediaKind.VIDEO) current.videoFormats else current.audioFormats
        val chosen = if (kind == MediaKind.VIDEO) {
            FormatPicker.defaultSelection(list, AppPrefs.defaultQuality.value) ?: list.firstOrNull()
        } else {
            // Audio has no quality preference, so the first audio format is taken.
            list.firstOrNull()
        }
        _state.value = current.copy(selectedKind = kind, selectedFormat = chosen)
    }

    fun selectFormat(format: FormatOption) {
        _state.value = _state.value.copy(selectedFormat = format, error = null)
    }

    fun startDownload() {
        val current = _state.value
        // Does nothing until an analysis has produced metadata and a format is selected.
        val format = current.selectedFormat ?: return
        val meta = current.metadata ?: return
        val audioOnly = format.isAudioOnly
        _state.value = current.copy(downloading = true, error = null)
        // Clearing old progress and handledJobId first means a new job that reuses nothing from
        // the last one can still reach onTerminal.
        DownloadProgressState.reset()
        handledJobId = null
        viewModelScope.launch {
            try {
                val jobId = repository.createDownload(meta.url, format.id, audioOnly)
                // Progress tracking begins only after the backend has returned a job id.
                DownloadProgressState.begin()
                runCatching {
                    AnalyticsManager.rememberDownload(jobId, meta.platform, format.id)
                }
                // Progress is reported through DownloadProgressState;
                // we only kick off the job here.
                DownloadForegroundService.start(
                    getApplication(),
                    jobId,
                    meta.title,
                    audioOnly
                )
                // Sets the flag again on the latest state value, since the state may have changed
                // while createDownload was suspended.
                _state.value = _state.value.copy(downloading = true)
                _navigation.value = "progress"
            } catch (e: Exception) {
                _state.value = _state.value.copy(downloading = false, error = userMessage(e))
            }
        }
    }

    fun cancelDownload() {
        // The job id is read before the service is stopped.
        val jobId = DownloadProgressState.status.value?.jobId
        DownloadForegroundService.cancel(getApplication())
        viewModelScope.launch {
            // Backend cancel errors are swallowed so that local teardown and navigation always
            // run.
            try { if (jobId != null) repository.cancelDownload(jobId) } catch (e: Exception) {}
            DownloadProgressState.finish()
            _state.value = _state.value.copy(downloading = false, error = "error_interrupted")
            _navigation.value = "home"
        }
    }

    fun reset() {
        DownloadProgressState.reset()
        handledJobId = null
        // Keeps only the URL; formats, selection, completion and errors return to defaults.
        _state.value = FenratixUiState(url = _state.value.url)
    }

    private fun onTerminal(status: DownloadStatus) {
        val current = _state.value
        when {
            status.isCompleted -> {
                val meta = current.metadata
                val format = current.selectedFormat
                val title = meta?.title ?: "FenraTix"
                // The extension is "m4a" when the download URL contains ".m4a" or the chosen
                // format is audio-only; otherwise it is "mp4". A video format whose URL ends in
                // ".m4a" still gets "m4a".
                val ext = if (status.downloadUrl?.contains(".m4a") == true ||
                    (format?.isAudioOnly == true)
                ) "m4a" else "mp4"
                // With no metadata the file name falls back to "fenratix_media.mp4" or ".m4a",
                // while the display title uses a different fallback.
                val fileName = "${meta?.title ?: "fenratix_media"}.$ext"
                val saved = CompletedInfo(
                    title = title,
                    fileName = fileName,
                    totalSize = status.totalSize,
                    isAudio = format?.isAudioOnly == true,
                    thumbnailUrl = meta?.thumbnailUrl,
                    localUri = DownloadProgressState.localUri.value
                )
                _state.value = current.copy(downloading = false, completed = saved, error = null)
                // A history entry is written only when metadata exists. Its id is the job id and
                // its size comes from totalBytes, while CompletedInfo uses totalSize.
                if (meta != null) {
                    HistoryStore.add(
                        getApplication(),
                        HistoryEntry(
                            id = status.jobId,
                            title = meta.title,
                            url = meta.url,
                            thumbnailUrl = meta.thumbnailUrl,
                            isAudio = format?.isAudioOnly == true,
                            fileName = saved.fileName,
                            sizeBytes = status.totalBytes,
                            dateMillis = System.currentTimeMillis(),
                            localUri = saved.localUri
                        )
                    )
                }
                _navigation.value = "completed"
            }
            status.isFailed -> {
                // Any error outside the four listed keys, including null, is shown as
                // "error_server".
                val code = if (status.error in setOf(
                        "error_network","error_interrupted","error_server","error_file"
                    )) status.error else "error_server"
                _state.value = current.copy(downloading = false, error = code)
                _navigation.value = "home"
            }
            status.isCancelled -> {
                _state.value = current.copy(downloading = false, error = "error_interrupted")
                _navigation.value = "home"
            }
        }
    }

    /**
     * Exceptions other than FenratixException are all shown as "error_generic".
     */
    private fun userMessage(e: Exception): String =
        (e as? FenratixException)?.code ?: "error_generic"

    companion object {
        /**
         * The application comes from the creation extras, and checkNotNull throws
         * IllegalStateException if it is absent. Each ViewModel built here gets its own repository
         * instance.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                FenratixViewModel(
                    application = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]),
                    repository = FenratixRepositoryImpl(FenratixApiClient.api())
                )
            }
        }
    }
}
