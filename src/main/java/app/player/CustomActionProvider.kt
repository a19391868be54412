/*
 * Supplies the notification's custom actions from a PlaybackHost. The host's queue gives the
 * action names to show, and its playlist gives one broadcast-backed action per name. A tapped
 * action is handed back to the host. With a null host both lists are empty and taps are ignored.
 */
package app.player

import android.content.Intent
import android.content.Context
import android.app.PendingIntent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

class CustomActionProvider(private val host: PlaybackHost?) : PlayerNotificationManager.CustomActionReceiver {
    /**
     * Written by createCustomActions and read by MediaNotificationBuilder for its own intents; it
     * stays -1 until the first call.
     */
    var instanceId: Int = -1

    companion object {
        const val INSTANCE_KEY = "INSTANCE_ID"
    }

    override fun getCustomActions(player: Player): List<String> {
        // One entry per queue item, so the list size follows the queue.
        return host?.getQueue().orEmpty().map { it.action }.toList()
    }

    override fun createCustomActions(context: Context, instanceId: Int): Map<String, NotificationCompat.Action> {
        this.instanceId = instanceId
        // One action per playlist entry, keyed by its action name.
        return host?.getPlaylist().orEmpty().associate {
            it.action to NotificationCompat.Action(
                0,
                null,
                PendingIntent.getBroadcast(
                    context,
                    instanceId,
                    Intent(it.action)
                        .setPackage(context.packageName)
                        .putExtra(INSTANCE_KEY, instanceId),
                    if (Build.VERSION.SDK_INT >= 31) 201326592 else PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
        }
    }

    override fun onCustomAction(player: Player, action: String, intent: Intent) {
        host?.dispatchAction(action, intent)
    }
}
