/*
 * Holds one saved favorite; thumbnail and platform may be null.
 */
package site.fenratix.app.domain.model

data class FavoriteEntry(
    val id: String,
    val title: String,
    val url: String,
    val thumbnailUrl: String?,
    val platform: String?,
    val dateMillis: Long,
)
