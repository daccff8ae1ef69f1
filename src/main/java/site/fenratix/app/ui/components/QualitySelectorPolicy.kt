/*
 * Pure helpers for a quality selector row: they build its label, tell whether the auto option is
 * chosen, and pick the video or audio format list by media kind.
 */
package site.fenratix.app.ui.components

import site.fenratix.app.domain.model.FormatOption
import site.fenratix.app.domain.model.MediaKind

object QualitySelectorPolicy {
    fun rowLabel(
        formatLabel: String?,
        isAuto: Boolean,
        autoPrefix: String,
        noneLabel: String,
    ): String {
        if (formatLabel.isNullOrBlank()) return noneLabel
        return if (isAuto) "$autoPrefix ($formatLabel)" else formatLabel
    }

    /**
     * A null autoId is never treated as selected, even when selectedId is also null.
     */
    fun isAutoSelected(selectedId: String?, autoId: String?): Boolean =
        autoId != null && selectedId == autoId

    fun formatsFor(
        kind: MediaKind,
        videoFormats: List<FormatOption>,
        audioFormats: List<FormatOption>,
    ): List<FormatOption> =
        when (kind) {
            MediaKind.VIDEO -> videoFormats
            else -> audioFormats
        }
}
