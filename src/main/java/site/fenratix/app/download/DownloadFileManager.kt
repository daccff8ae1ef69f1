/*
 * Saves finished video, audio and picture downloads and returns a SavedDownload that says where
 * each one landed. Each public save call moves to the IO dispatcher and then picks one of two
 * paths. On API 29+ it inserts a pending MediaStore entry, streams bytes through the caller's
 * write lambda, clears the pending flag and re-checks the stored size. On older APIs it writes a
 * uniquely named app-scoped file and exposes it through a FileProvider URI. On any failure, either
 * path deletes what it created and rethrows.
 */
package site.fenratix.app.download

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Store downloaded media in user-visible shared storage.
 *
 * Files land in Movies/FenraTix (video) or Music/FenraTix (audio) via MediaStore on
 * API 29+. Older APIs fall back to app-scoped external storage exposed through
 * a FileProvider.
 */
object DownloadFileManager {

    /**
     * The leading slash lets this be appended straight to a standard directory name, giving
     * relative paths such as Movies/FenraTix.
     */
    private const val SUB_FOLDER = "/FenraTix"
    /**
     * Appended to the package name to form the FileProvider authority; getUriForFile fails unless
     * a provider is registered under exactly that authority.
     */
    private const val FILE_PROVIDER_SUFFIX = ".fileprovider"

    /**
     * Audio maps to the Music directory and everything else to Movies; the same value feeds the
     * MediaStore relative path and the app-scoped external directory.
     */
    internal fun mediaDirType(isAudio: Boolean): String =
        if (isAudio) Environment.DIRECTORY_MUSIC else Environment.DIRECTORY_MOVIES

    internal fun relativeMediaFolder(isAudio: Boolean): String = "${mediaDirType(isAudio)}$SUB_FOLDER"
    fun relativePicturesFolder(): String = "${Environment.DIRECTORY_PICTURES}$SUB_FOLDER"

    internal fun extensionFor(isAudio: Boolean): String = if (isAudio) "" else ""

    /**
     * Strips and replaces characters, trims, then caps the result at 80 characters; a title that
     * ends up blank, such as "   ", becomes fenratix_media, so a display name is never empty.
     */
    internal fun sanitizeFileName(title: String): String =
        title.replace(Regex(""), "")
            .trim()
            .replace(Regex(""), "_")
            .take(80)
            .ifBlank { "fenratix_media" }

    internal fun displayFileName(title: String, isAudio: Boolean): String =
        "${sanitizeFileName(title)}${extensionFor(isAudio)}"

    /**
     * Read only by the MediaStore video/audio path; both kinds are tagged with an mp4 container
     * type.
     */
    private fun mimeFor(isAudio: Boolean): String =
        if (isAudio) "audio/mp4" else "video/mp4"

    /** Shared MediaStore publishing is used on API 29+; older APIs stay app-scoped. */
    private fun isMediaStoreStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * Persist a finished download. [write] streams the bytes and returns the
     * number of bytes written. Runs off the main thread.
     */
    suspend fun save(
        context: Context,
        title: String,
        isAudio: Boolean,
        write: (OutputStream) -> Long,
    ): SavedDownload = withContext(Dispatchers.IO) {
        // Only the application context is passed on, so the IO work keeps no reference to a
        // shorter-lived caller context.
        val appContext = context.applicationContext
        if (isMediaStoreStorage()) {
            saveViaMediaStore(appContext, title, isAudio, write)
        } else {
            saveViaAppFile(appContext, title, isAudio, write)
        }
    }

    /**
     * Same dispatch as save, but the caller supplies the base name, extension and MIME type, and
     * files go under the Pictures folder.
     */
    suspend fun savePicture(
        context: Context,
        baseName: String,
        extension: String,
        mime: String,
        write: (OutputStream) -> Long,
    ): SavedDownload = withContext(Dispatchers.IO) {
        val appContext = context.applicationContext
        if (isMediaStoreStorage()) {
            saveImageViaMediaStore(appContext, baseName, extension, mime, write)
        } else {
            saveImageViaAppFile(appContext, baseName, extension, mime, write)
        }
    }

    private fun saveImageViaMediaStore(
        context: Context,
        baseName: String,
        extension: String,
        mime: String,
        write: (OutputStream) -> Long,
    ): SavedDownload {
        val resolver = context.contentResolver
        val name = "${sanitizeFileName(baseName)}.${extension.trimStart(*charArrayOf())}"
        val relativePath = relativePicturesFolder()
        // The VOLUME_EXTERNAL_PRIMARY content URI requires API 29, which isMediaStoreStorage
        // guarantees before this runs.
        val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            // IS_PENDING = 1 keeps the entry hidden from other apps while bytes are still being
            // written.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        // A null insert means no row exists, so it throws before the try block and there is
        // nothing to clean up.
        val uri = resolver.insert(collection, values)
            ?: throw IOException("Impossible de créer l'image dans $relativePath")
        try {
            // use closes the stream after write returns, so the byte count comes from the lambda;
            // a null stream becomes an IOException, which the catch turns into a delete of the
            // row.
            val size = resolver.openOutputStream(uri)?.use(write)
                ?: throw IOException("Impossible d'ouvrir l'image dans $relativePath")
            // A count of zero or below is treated as failure, so the empty row is deleted rather
            // than published.
            if (size <= 0L) throw IOException("L'image enregistrée est vide.")
            // Clearing the pending flag publishes the item and must happen before the size
            // re-check below.
            resolver.update(uri, ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, 0)
            }, null, null)
            // Reopens the published item and checks its real size, catching a write that reported
            // bytes the provider never stored.
            resolver.openFileDescriptor(uri, "")?.use { descriptor ->
                if (descriptor.statSize <= 0L) throw IOException("L'image enregistrée est introuvable ou vide.")
            } ?: throw IOException("L'image enregistrée est introuvable.")
            return SavedDownload(uri.toString(), relativePath, name, size)
        } catch (t: Exception) {
            // runCatching keeps a failing delete from hiding the original exception, which is
            // rethrown next.
            runCatching { resolver.delete(uri, null, null) }
            throw t
        }
    }

    private fun saveImageViaAppFile(
        context: Context,
        baseName: String,
        extension: String,
        mime: String,
        write: (OutputStream) -> Long,
    ): SavedDownload {
        val baseDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: throw IOException("Stockage externe indisponible.")
        val folder = File(baseDir, "FenraTix").apply { mkdirs() }
        val target = uniqueFile(folder, "${sanitizeFileName(baseName)}.${extension.trimStart(*charArrayOf())}")
        try {
            val size = FileOutputStream(target).use(write)
            // Checks both the count the lambda reported and the real length on disk; either one
            // being zero fails the save.
            if (size <= 0L || target.length() <= 0L) throw IOException("L'image enregistrée est vide.")
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}$FILE_PROVIDER_SUFFIX",
                target,
            )
            return SavedDownload(uri.toString(), relativePicturesFolder(), target.name, size)
        } catch (t: Exception) {
            // Removes the partial or empty file so a failed save leaves nothing behind.
            runCatching { target.delete() }
            throw t
        }
    }

    private fun saveViaMediaStore(
        context: Context,
        title: String,
        isAudio: Boolean,
        write: (OutputStream) -> Long,
    ): SavedDownload {
        val resolver = context.contentResolver
        val name = displayFileName(title, isAudio)
        val relativePath = relativeMediaFolder(isAudio)
        // Audio goes into the Audio collection and everything else into Video, matching the Music
        // or Movies relative path.
        val collection = if (isAudio) {
            MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeFor(isAudio))
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        val uri = resolver.insert(collection, values)
            ?: throw IOException("Impossible de créer le fichier dans $relativePath")
        try {
            val size = resolver.openOutputStream(uri)?.use(write)
                ?: throw IOException("Impossible d'ouvrir le fichier dans $relativePath")
            if (size <= 0L) {
                throw IOException("Le fichier enregistré est vide.")
            }

            val ready = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
            resolver.update(uri, ready, null, null)

            // Same post-publish check as the image path: the stored item must exist and be
            // non-empty.
            resolver.openFileDescriptor(uri, "")?.use { descriptor ->
                if (descriptor.statSize <= 0L) {
                    throw IOException("Le fichier enregistré est introuvable ou vide.")
                }
            } ?: throw IOException("Le fichier enregistré est introuvable.")
            return SavedDownload(uri.toString(), relativePath, name, size)
        } catch (t: Exception) {
            // Drop a half-written entry.
            runCatching { resolver.delete(uri, null, null) }
            throw t
        }
    }

    /**
     * Pre-API-29 fallback for video and audio.
     */
    private fun saveViaAppFile(
        context: Context,
        title: String,
        isAudio: Boolean,
        write: (OutputStream) -> Long,
    ): SavedDownload {
        // The returned relativePath is the shared-storage style name, such as Music/FenraTix, even
        // though the file itself sits under the app's external files directory.
        val relativePath = relativeMediaFolder(isAudio)
        val baseDir = context.getExternalFilesDir(mediaDirType(isAudio))
            ?: throw IOException("Stockage externe indisponible.")
        val folder = File(baseDir, "FenraTix").apply { mkdirs() }
        // A unique name means an earlier download with the same title is never overwritten.
        val target = uniqueFile(folder, displayFileName(title, isAudio))

        try {
            val size = FileOutputStream(target).use(write)
            if (size <= 0L || target.length() <= 0L) {
                throw IOException("Le fichier enregistré est vide.")
            }
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}$FILE_PROVIDER_SUFFIX",
                target,
            )
            return SavedDownload(uri.toString(), relativePath, target.name, size)
        } catch (t: Exception) {
            runCatching { target.delete() }
            throw t
        }
    }

    /** Append a numeric suffix if a file with the same name already exists. */
    private fun uniqueFile(dir: File, baseName: String): File {
        val candidate = File(dir, baseName)
        if (!candidate.exists()) return candidate
        // The dot must come after index 0 to count as an extension separator, so ".mp4" alone is
        // treated as a stem with no extension and becomes ".mp4 (1)".
        val dot = baseName.lastIndexOf('.')
        val stem = if (dot > 0) baseName.substring(0, dot) else baseName
        val ext = if (dot > 0) baseName.substring(dot) else ""
        var index = 1
        // Counts upward from 1 until a name is free; for example, with clip.mp4 and clip (1).mp4
        // already present, it returns clip (2).mp4.
        while (true) {
            val next = File(dir, "$stem ($index)$ext")
            if (!next.exists()) return next
            index++
        }
    }
}
