/*
 * Keeps AudioPlayerService in step with the player notification. When a notification is posted
 * while the local player is active, the id and notification are stored in the service's static
 * fields. The service is then started if no instance exists, or brought back to the foreground if
 * it is running, and a job is scheduled either way. Cancelling the notification takes the service
 * out of the foreground.
 */
package app.player

import android.app.Notification
import android.content.Intent
import com.code.app.mediaplayer.AudioPlayerService
import com.google.android.exoplayer2.ui.PlayerNotificationManager

class NotificationListener(private val service: PlayerManager) : PlayerNotificationManager.NotificationListener {
    override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
        // Notifications posted while any other player is current are ignored.
        if (service.currentPlayer == service.localPlayer) {
            val context = service.context
            AudioPlayerService.notificationId = notificationId
            AudioPlayerService.notification = notification
            // Any Throwable from starting the service or scheduling the job is logged with Timber
            // and swallowed, so the callback never throws.
            try {
                if (AudioPlayerService.instance == null && AudioPlayerService.notification != null) {
                    context.startService(Intent(context, AudioPlayerService::class.java))
                    AudioPlayerService.scheduleJob(context, 1543)
                } else if (AudioPlayerService.notification != null) {
                    AudioPlayerService.scheduleJob(context, 1543)
                    // Bring an already running service back to the foreground
                    if (AudioPlayerService.instance?.isInForeground() == false) {
                        AudioPlayerService.instance?.moveToForeground()
                    }
                }
            } catch (e: Throwable) {
                timber.log.Timber.e(e)
            }
        }
    }

    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
        // The player's notification is gone, so the service leaves the foreground.
        AudioPlayerService.stopForegroundService(true)
    }
}
