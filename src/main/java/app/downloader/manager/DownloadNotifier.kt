/*
 * Builds and posts download notifications. For a finished download it opens the app's launch
 * activity with the item and collection ids. For a failed download it opens the download list and
 * adds a retry button that broadcasts to DownloadNotificationControlReceiver. Both kinds go
 * through createNotification, which sets icons, text, tap action, grouping, sound, vibration and
 * lights from the DownloadConfig. Both are posted under the download's downloadId, so a later
 * notification for the same download replaces the earlier one.
 */
package app.downloader.manager

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.code.app.MainApplication
import com.code.app.downloader.manager.DownloadNotificationControlReceiver
import com.code.app.downloader.model.DownloadConfig
import com.code.app.downloader.model.DownloadUpdate
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import logging.Logger

class DownloadNotifier {
    var summaryBuilder: NotificationCompat.Builder? = null

    /**
     * Posts every time it is called, since no notification switch in the config is checked here. A
     * non-null largeIcon becomes the expanded picture.
     */
    fun showCompletedNotification(
        context: Context,
        downloadConfig: DownloadConfig,
        download: DownloadUpdate,
        title: String,
        text: String,
        largeIcon: Bitmap?
    ) {
        val ringtoneFile = downloadConfig.ringtoneComplete
        val downloadId = download.downloadUid
        val downloadGroupId = download.downloadGroupUid

        // The !! throws if the package has no launch activity.
        val intent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)!!
        intent.flags = 268566528
        intent.action = "action_download_completed"
        // PendingIntent matching compares the type but not the extras. The type makes this intent
        // differ per download, so downloads sharing the request code do not collapse into one
        // PendingIntent carrying the wrong ids.
        intent.type = downloadId
        intent.putExtra("data_item_id", downloadId)
        intent.putExtra("data_collection_id", downloadGroupId)

        val pendingIntent = PendingIntent.getActivity(
            context,
            -72159235,
            intent,
            if (Build.VERSION.SDK_INT >= 31) 67108864 else 0
        )

        val builder = createNotification(
            context,
            downloadConfig,
            false,
            title,
            text,
            true,
            ringtoneFile,
            largeIcon,
            pendingIntent,
            MainApplication.downloadChannelId("download_complete", ringtoneFile)
        )

        // This runs after createNotification, so this light setting replaces the one set there.
        if (downloadConfig.enableLight) {
            builder.setLights(-65281, 500, 500)
        }

        NotificationManagerCompat.from(context).notify(download.downloadId, builder.build())
    }

    /**
     * Opens the launch activity with action_download_list. With request code 0 and no extras,
     * every call resolves to the same PendingIntent.
     */
    fun createListIntent(context: Context): PendingIntent {
        val intent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)!!
        intent.flags = 268566528
        intent.action = "action_download_list"

        return PendingIntent.getActivity(
            context,
            0,
            intent,
            if (Build.VERSION.SDK_INT >= 31) 67108864 else 0
        )
    }

    fun showFailedNotification(
        context: Context,
        downloadConfig: DownloadConfig,
        update: DownloadUpdate
    ) {
        // Both the general switch and the failure switch must be on, or nothing is posted. A null
        // title shows as empty text.
        if (downloadConfig.showNotification && downloadConfig.showNotificationFailed) {
            val line1 = context.getString(R.string.title_download_fail)
            val line2 = update.downloadTitle.orEmpty()

            val builder = createNotification(
                context,
                downloadConfig,
                false,
                line1,
                line2,
                true,
                downloadConfig.ringtoneFail,
                null,
                createListIntent(context),
                MainApplication.downloadChannelId("download_fail", downloadConfig.ringtoneFail)
            )

            if (downloadConfig.enableLight) {
                builder.setLights(-65536, 500, 500)
            }

            val notificationId = update.downloadId
            val actionTitle = context.getString(R.string.btn_retry)
            val dataId = update.downloadId
            // Using the id as the type keeps each download's retry PendingIntent separate despite
            // the shared request code 0. The receiver gets download_id and notification_id, which
            // hold the same value here.
            val actionIntent = Intent("download_action_retry").apply {
                type = dataId.toString()
                putExtra("download_id", dataId)
                putExtra("notification_id", notificationId)
                setClass(context, DownloadNotificationControlReceiver::class.java)
            }

            val actionPendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                actionIntent,
                if (Build.VERSION.SDK_INT >= 31) 67108864 else 0
            )

            builder.addAction(
                R.drawable.ic_download_black_20dp,
                actionTitle,
                actionPendingIntent
            )

            Logger.info("Notification fail %d", update.downloadId)
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
        }
    }

    /**
     * clearOnTap only decides whether sound and vibration are set, while auto-cancel follows
     * isOngoing. Icon lookups are wrapped, so a missing resource or a decode error is logged and
     * the builder is still returned.
     */
    fun createNotification(
        context: Context,
        downloadConfig: DownloadConfig,
        isOngoing: Boolean,
        line1: String,
        line2: String,
        clearOnTap: Boolean,
        ringtoneFile: String?,
        largeIcon: Bitmap?,
        pendingIntent: PendingIntent,
        channelId: String
    ): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, channelId)

        try {
            var smallIconId = 0

            // When the drawable is not found, the id stays 0.
            try {
                val packageName = context.packageName
                val id = context.resources.getIdentifier(
                    "ic_stat_onesignal_default",
                    "drawable",
                    packageName
                )
                if (id != 0) {
                    smallIconId = id
                }
            } catch (e: Exception) {
                Logger.error(e)
            }

            builder.setSmallIcon(smallIconId)
        } catch (th: Throwable) {
            Logger.error(th)
        }

        try {
            val res = context.resources
            var largeIconId = 0

            try {
                val packageName = context.packageName
                val id = context.resources.getIdentifier(
                    "ic_launcher",
                    "drawable",
                    packageName
                )
                if (id != 0) {
                    largeIconId = id
                }
            } catch (e: Exception) {
                Logger.error(e)
            }

            builder.setLargeIcon(BitmapFactory.decodeResource(res, largeIconId))
        } catch (th: Throwable) {
            Logger.error(th)
        }

        builder.setChannelId(channelId)
        builder.setContentTitle(line1)
        builder.setContentText(line2)
        // Grouping by channel id bundles notifications of the same kind together.
        builder.setGroup(channelId)
        // Posting again under the same id updates the content without alerting a second time.
        builder.setOnlyAlertOnce(true)
        builder.setContentIntent(pendingIntent)
        builder.setOngoing(isOngoing)
        builder.setAutoCancel(!isOngoing)

        // The expanded view shows the picture with line1 as its title and line2 as its summary.
        if (largeIcon != null) {
            val style = NotificationCompat.BigPictureStyle()
            style.bigPicture(largeIcon)
            style.setBigContentTitle(line1)
            style.setSummaryText(line2)
            builder.setStyle(style)
        }

        builder.setPriority(1)

        if (clearOnTap) {
            val sound = RingtoneManager.getDefaultUri(2)
            // An empty or null ringtoneFile falls back to the system default URI; otherwise the
            // string is parsed as a URI.
            builder.setSound(if (TextUtils.isEmpty(ringtoneFile)) sound else Uri.parse(ringtoneFile))

            if (downloadConfig.enableVibration) {
                builder.setVibrate(longArrayOf(0, 500, 500, 300, 150))
            }
        } else {
            builder.setSound(null)
        }

        if (downloadConfig.enableLight) {
            builder.setLights(-16776961, 500, 500)
        }

        return builder
    }
}
