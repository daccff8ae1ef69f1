/*
 * Describes one saved file: URI, folder, display name and byte size.
 */
package site.fenratix.app.download

data class SavedDownload(
    val uriString: String,
    val relativeFolder: String,
    val displayName: String,
    val bytes: Long
)
