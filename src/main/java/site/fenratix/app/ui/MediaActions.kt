/*
 * Launches external apps through intents to view a file, a folder or a URL, or to share a file.
 * Each launch is wrapped in runCatching, so a missing handler or a refused intent does not reach
 * the caller. openFile falls back to openFolder, which in turn falls back to the system Downloads
 * view.
 */
package site.fenratix.app.ui

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri

object MediaActions {

    /**
     * Opens [uriString] in an external app of type [mime]. Falls back to the system Downloads
     * folder when the file can't be opened.
     */
    fun openFile(context: Context, uriString: String?, mime: String) {
        val uri = uriString?.let(Uri::parse)
        if (uri == null) {
            openFolder(context)
            return
        }
        val open =
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mime)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Read permission lets the receiving app open a content URI; any failure to start, such as
        // no app for the mime type, falls back to the Downloads view.
        if (runCatching { context.startActivity(open) }.isFailure) openFolder(context)
    }

    fun openFolder(context: Context, relativeFolder: String? = null) {
        // Try the given folder on primary storage first; otherwise show the system Downloads.
        if (!relativeFolder.isNullOrBlank()) {
            // Builds a document URI on the primary external volume; Uri.encode also escapes
            // slashes, so "Movies/App" becomes "Movies%2FApp".
            val tree =
                "content://com.android.externalstorage.documents/document/primary%3A" +
                    Uri.encode(relativeFolder)
            val view =
                Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.parse(tree), "vnd.android.document/directory")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (runCatching { context.startActivity(view) }.isSuccess) return
        }
        runCatching {
            context.startActivity(
                Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    fun openUrl(context: Context, url: String) {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(view) }
    }

    fun shareFile(context: Context, uriString: String?, mime: String, title: String) {
        // A null uriString returns silently, unlike openFile, which falls back to a folder.
        val uri = uriString?.let(Uri::parse) ?: return
        val send =
            Intent(Intent.ACTION_SEND).apply {
                type = mime
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT, title)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        runCatching { context.startActivity(Intent.createChooser(send, null)) }
    }
}
