/*
 * Shows the video held in the view model's state and offers quality downloads, thumbnail saving, a
 * favorite toggle and an ad banner. Metadata comes from FenratixViewModel and favorites from
 * FavoritesViewModel, both collected as lifecycle-aware state, so the screen recomposes when
 * either changes. Thumbnail saving is driven by two remembered values, thumbState and savedThumb,
 * which the button's coroutine updates after downloadThumbnail returns or throws.
 * downloadThumbnail fetches the bytes on the IO dispatcher, picks an extension and MIME type from
 * the URL, and hands the bytes to DownloadFileManager.savePicture.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import site.fenratix.app.R
import site.fenratix.app.ads.startio.StartIoBannerAd
import site.fenratix.app.download.DownloadFileManager
import site.fenratix.app.download.SavedDownload
import site.fenratix.app.ui.FavoritesViewModel
import site.fenratix.app.ui.MediaActions
import site.fenratix.app.ui.FenratixViewModel
import site.fenratix.app.ui.components.QualityDownloadSection
import site.fenratix.app.ui.components.FenratixOutlinedButton
import site.fenratix.app.ui.components.VideoInfoCard

/**
 * Écran d'infos vidéo : carte d'infos, téléchargement par qualité,
 * téléchargement de la miniature, favoris et bannière publicitaire
 * Start.io en pied de contenu.
 */
@Composable
fun VideoInfoScreen(
    vm: FenratixViewModel,
    favoritesVm: FavoritesViewModel = viewModel(factory = FavoritesViewModel.Factory),
) {
    // State is collected only while the lifecycle is at least started, and every change recomposes
    // the whole screen.
    val s by vm.state.collectAsStateWithLifecycle()
    val favorites by favoritesVm.entries.collectAsStateWithLifecycle()
    val meta = s.metadata
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Thumbnail progress lives only in composition memory, so it starts again at IDLE when the
    // screen leaves composition and comes back.
    var thumbState by remember { mutableStateOf(ThumbState.IDLE) }
    var savedThumb by remember { mutableStateOf<SavedDownload?>(null) }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Without metadata only a generic error text is shown, and every block in the else branch
        // relies on meta being non-null there.
        if (meta == null) {
            Text(stringResource(R.string.error_generic), color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            // Carte d'infos de la vidéo.
            VideoInfoCard(meta, Modifier.fillMaxWidth())
            Spacer(Modifier.height(16.dp))
            // Section de téléchargement par qualité ; le lien « Tous les formats » ouvre la
            // sélection de format.
            QualityDownloadSection(vm, onAllFormats = vm::openFormatSelection, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(16.dp))
            // Téléchargement de la miniature : l'image est enregistrée sous
            // le titre de la vidéo, puis un message + deux boutons proposent
            // d'ouvrir l'image ou de la partager.
            when (thumbState) {
                ThumbState.SAVING -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(18.dp))
                        Spacer(Modifier.size(10.dp))
                        Text(
                            stringResource(R.string.thumb_saving),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                ThumbState.DONE -> {
                    // onSuccess sets savedThumb before switching to DONE, so the saved item from
                    // the last successful download is what gets opened or shared here.
                    val uri = savedThumb?.uriString
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            "✓ ${stringResource(R.string.thumb_done)}",
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            TextButton(onClick = { MediaActions.openFile(context, uri, "image/*") }) {
                                Icon(Icons.Default.Image, contentDescription = stringResource(R.string.thumb_open))
                            }
                            // Sharing passes the video title along with the file URI and the
                            // generic image MIME type.
                            TextButton(onClick = { MediaActions.shareFile(context, uri, "image/*", meta.title) }) {
                                Icon(Icons.Default.Share, contentDescription = stringResource(R.string.thumb_share))
                            }
                        }
                    }
                }
                // Nominal and retry after a failure.
                else -> {
                    // Pressing the button while in FAILED starts a fresh attempt, because this
                    // branch also covers that state.
                    FenratixOutlinedButton(
                        text = stringResource(R.string.videoinfo_download_thumb),
                        onClick = {
                            val thumbUrl = meta.thumbnailUrl
                            if (thumbUrl.isNullOrBlank()) {
                                thumbState = ThumbState.FAILED
                            } else {
                                thumbState = ThumbState.SAVING
                                // The download runs in the screen's coroutine scope. Any exception
                                // from downloadThumbnail, such as an HTTP error or an empty image,
                                // ends in FAILED instead of propagating.
                                scope.launch {
                                    runCatching { downloadThumbnail(context, meta.title, thumbUrl) }
                                        .onSuccess { savedThumb = it; thumbState = ThumbState.DONE }
                                        .onFailure { thumbState = ThumbState.FAILED }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The error text sits under the button, so the user can retry right away.
                    if (thumbState == ThumbState.FAILED) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            stringResource(R.string.thumb_failed),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // Add/Remove favorites button: toggles the current video in the
            // favorites list (matched by its URL).
            val isFavorite = favorites.any { it.url == meta.url }
            val favoriteLabel = if (isFavorite) "♥ " + stringResource(R.string.favorites_added) else "♡ " + stringResource(R.string.favorites_add)
            FenratixOutlinedButton(
                text = favoriteLabel,
                onClick = { favoritesVm.toggle(meta) },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(14.dp))
            Spacer(Modifier.height(16.dp))
            // Bannière publicitaire Start.io.
            StartIoBannerAd(Modifier.fillMaxWidth())
        }
    }
}

/**
 * Télécharge la miniature et l'enregistre via
 * [DownloadFileManager.savePicture]. Lance IOException si l'image ne peut
 * pas être récupérée ou si elle est vide.
 */
private suspend fun downloadThumbnail(
    context: android.content.Context,
    title: String,
    url: String,
): SavedDownload {
    // The blocking OkHttp call runs on the IO dispatcher. use closes the response whether the body
    // is read or an exception is thrown.
    val bytes = withContext(Dispatchers.IO) {
        val client = OkHttpClient()
        val request = okhttp3.Request.Builder().url(url).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
            response.body?.bytes() ?: throw java.io.IOException("Corps vide")
        }
    }
    // A successful but zero-length body is also treated as a failure, so savePicture never
    // receives an empty image.
    if (bytes.isEmpty()) throw java.io.IOException("Image vide")
    // The extension comes only from how the URL ends, ignoring case. A URL ending in .WEBP gives
    // webp, while one ending in .png?size=1 matches neither suffix and falls back to jpg.
    val ext = when {
        url.endsWith(".png", ignoreCase = true) -> "png"
        url.endsWith(".webp", ignoreCase = true) -> "webp"
        else -> "jpg"
    }
    // The MIME type follows the chosen extension one to one, with image/jpeg for the jpg fallback.
    val mime = when (ext) {
        "png" -> "image/png"
        "webp" -> "image/webp"
        else -> "image/jpeg"
    }
    // The lambda writes the whole byte array to the stream that savePicture supplies and returns
    // its length as a Long. The SavedDownload it yields becomes savedThumb in the caller.
    return DownloadFileManager.savePicture(context, title, ext, mime) { out ->
        out.write(bytes)
        bytes.size.toLong()
    }
}
