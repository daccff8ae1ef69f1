/*
 * Builds the notifications shown for a download, all posted on one low-importance channel.
 * ensureChannel registers that channel, which must exist before posting on platforms that use
 * channels. progress, finished and failed each start from the shared base builder, attach the
 * optional tap intent when one is given, and return a built Notification for the caller to post.
 */
package site.fenratix.app.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat

import site.fenratix.app.R

object DownloadNotification {
    const val CHANNEL_ID = "fenratix_downloads"
    const val NOTIFICATION_ID = 1001

    /**
     * Registering a channel ID that already exists does not change its importance, so repeated
     * calls leave the user's settings in place.
     */
    fun ensureChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = context.getString(R.string.notification_channel_desc)
            setShowBadge(false)
        }
        manager.createNotificationChannel(channel)
    }

    fun progress(
        context: Context,
        text: String,
        percent: Int,
        contentIntent: PendingIntent? = null
    ): Notification {
        return base(context)
            .apply { contentIntent?.let { setContentIntent(it) } }
            .setContentTitle(context.getString(R.string.notification_title_progress))
            .setContentText(text)
            .setProgress(100, percent, percent < 0)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    fun finished(context: Context, text: String, contentIntent: PendingIntent? = null): Notification {
        return base(context)
            .apply { contentIntent?.let { setContentIntent(it) } }
            .setContentTitle(context.getString(R.string.notification_done))
            .setContentText(text)
            .setOngoing(false)
            .setProgress(0, 0, false)
            .build()
    }

    /**
     * Unlike progress, this is not ongoing, so the user can dismiss it.
     */
    fun failed(context: Context, text: String, contentIntent: PendingIntent? = null): Notification {
        return base(context)
            .apply { contentIntent?.let { setContentIntent(it) } }
            .setContentTitle(context.getString(R.string.notification_failed))
            .setContentText(text)
            .setOngoing(false)
            .build()
    }

    /**
     * Binds the builder to CHANNEL_ID and sets low priority, which platforms without channels use
     * in place of the channel's importance.
     */
    private fun base(context: Context): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setPriority(NotificationCompat.PRIORITY_LOW)
}
