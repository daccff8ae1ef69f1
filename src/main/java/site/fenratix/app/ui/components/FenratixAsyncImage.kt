package site.fenratix.app.ui.components

import android.content.res.AssetManager
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Shared client for image fetches, so every image reuses one connection pool. */
private val imageClient by lazy { OkHttpClient() }

/**
 * Shows [assetPath] read through [model] when it is an AssetManager, or the URL in [model] when it
 * is a String. While loading, or when the image cannot be read, a plain surface box is shown, with
 * [platform] as its label when given.
 */
@Composable
fun FenratixAsyncImage(
    model: Any?,
    assetPath: String?,
    platform: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val bitmap by produceState<ImageBitmap?>(null, model, assetPath) {
        value = withContext(Dispatchers.IO) {
            // Any read, network or decode failure leaves the placeholder in place.
            runCatching {
                when {
                    model is AssetManager && assetPath != null ->
                        model.open(assetPath).use(BitmapFactory::decodeStream)
                    model is String && model.isNotBlank() ->
                        imageClient.newCall(Request.Builder().url(model).build()).execute().use { response ->
                            if (response.isSuccessful) response.body?.byteStream()?.use(BitmapFactory::decodeStream) else null
                        }
                    else -> null
                }?.asImageBitmap()
            }.getOrNull()
        }
    }
    val image = bitmap
    if (image != null) {
        Image(image, contentDescription, modifier, contentScale = contentScale)
    } else {
        Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
            if (platform != null) {
                Text(platform, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
