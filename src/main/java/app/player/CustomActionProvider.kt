package app.player

import android.content.Intent
import android.content.Context
import android.app.PendingIntent
import android.os.Build
import d8.j1_2
import e0.k_2

class CustomActionProvider(private val host: PlaybackHost) : ba.f.b_2 {
    /**
     * Stays -1 until c() runs. MediaNotificationBuilder reads it for its request codes.
     */
    var instanceId: Int = -1

    companion object {
        const val INSTANCE_KEY = "INSTANCE_ID"
    }

    override fun b(player: j1_2): List<String?> {
        // One null entry per queue item, so the list size follows the queue.
        return host.getQueue().map { null }.toList()
    }

    override fun c(context: Context, instanceId: Int): Map<String?, k_2> {
        this.instanceId = instanceId
        // Every key is null, so the map holds at most one entry, from the last playlist item.
        return host.getPlaylist().associate {
            null to k_2(
                0,
                null,
                PendingIntent.getBroadcast(
                    context,
                    instanceId,
                    Intent(null as String?)
                        .setPackage(context.packageName)
                        .putExtra(INSTANCE_KEY, instanceId),
                    if (Build.VERSION.SDK_INT >= 31) 201326592 else PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
        }
    }

    /**
     * Every action, with its intent, goes to the host unfiltered.
     */
    override fun a(player: j1_2?, action: String?, intent: Intent) {
        host.dispatchAction(action, intent)
    }
}
