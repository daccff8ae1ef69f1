/*
 * Chooses one format to preselect from a list; each check returns its first match, so list order
 * breaks ties.
 */
package site.fenratix.app.domain

import site.fenratix.app.domain.model.FormatOption

/**
 * Выбор формата по умолчанию: рекомендованный, затем совпадение с предпочтением,
 * затем fallback 1080 → 720 → первый.
 */
object FormatPicker {

    fun defaultSelection(
        formats: List<FormatOption>,
        preferred: String? = null,
    ): FormatOption? {
        if (formats.isEmpty()) return null
        formats.firstOrNull { it.recommended }?.let { return it }

        fun q(f: FormatOption) = f.quality.lowercase()

        // Case is ignored; a null or unlisted preference such as "480p", or one that no format
        // matches, falls through to the fallback chain.
        when (preferred?.lowercase()) {
            "720p", "720" -> formats.firstOrNull { q(it).contains("720") }?.let { return it }
            "1080p", "1080" -> formats.firstOrNull { q(it).contains("1080") }?.let { return it }
            else -> Unit
        }

        return formats.firstOrNull { q(it).contains("1080") }
            ?: formats.firstOrNull { q(it).contains("720") }
            ?: formats.firstOrNull()
    }
}
