/*
 * Builds the player notification. Above API 23 it defers entirely to ExoPlayer's
 * PlayerNotificationManager. On older levels it fills a compact and an expanded RemoteViews layout
 * from PlayerManager's current queue item. Prev, play/pause and next buttons send broadcasts to
 * this app's package carrying the instance id that CustomActionProvider recorded. The expanded
 * view also gets one button for each custom action the provider lists.
 */
package app.player

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import com.applovin.sdk.R as AppLovinR
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/**
 * Passes the base manager a fixed notification id and the standard ExoPlayer drawables for play,
 * pause, stop, rewind, fast-forward, previous and next.
 */
class MediaNotificationBuilder(
    private val channelId: String,
    notificationListener: NotificationListener,
    private val tagProvider: CustomActionProvider,
    private val service: PlayerManager,
    context: Context,
    descriptionAdapter: PlayerManager.DescriptionAdapter,
    smallIconRes: Int
) : PlayerNotificationManager(
    context,
    channelId,
    1876,
    descriptionAdapter,
    notificationListener,
    tagProvider,
    smallIconRes,
    AppLovinR.drawable.exo_notification_play,
    AppLovinR.drawable.exo_notification_pause,
    AppLovinR.drawable.exo_notification_stop,
    AppLovinR.drawable.exo_notification_rewind,
    AppLovinR.drawable.exo_notification_fastforward,
    AppLovinR.drawable.exo_notification_previous,
    AppLovinR.drawable.exo_notification_next,
    null
) {
    override fun createNotification(player: Player, builder: NotificationCompat.Builder?, ongoing: Boolean, largeIcon: Bitmap?): NotificationCompat.Builder? {
        if (Build.VERSION.SDK_INT > 23) return super.createNotification(player, builder, ongoing, largeIcon)
        else if (largeIcon == null) super.createNotification(player, builder, ongoing, largeIcon)
        val windowCount = service.getQueueSize()
        val currentIndex = service.getSafeWindowIndex()
        // Returns null, meaning no notification, when the current index is outside the queue or
        // the player is idle with an empty timeline.
        if ((currentIndex < 0 || currentIndex >= windowCount) || (player.playbackState == Player.STATE_IDLE && player.currentTimeline.isEmpty)) return null

        val builder = NotificationCompat.Builder(service.context, channelId)
        val item = service.mediaQueue[service.getSafeWindowIndex()]

        val customView = RemoteViews(service.context.packageName, R.layout.notification_view)
        val expandView = RemoteViews(service.context.packageName, R.layout.notification_view_expanded)
        // Without a large icon, the album-art views keep the layout's own image.
        if (largeIcon != null) {
            customView.setImageViewBitmap(R.id.status_bar_album_art, largeIcon)
            expandView.setImageViewBitmap(R.id.status_bar_album_art, largeIcon)
        }

        // Taken from the last createCustomActions call, so it is -1 if that has not run yet.
        val id = tagProvider.instanceId
        val flags = if (Build.VERSION.SDK_INT >= 31)
            201326592
        else PendingIntent.FLAG_UPDATE_CURRENT
        // The three intents share request code id but differ in action, so each maps to its own
        // PendingIntent. On older levels FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // match.
        val prevPendingIntent = PendingIntent.getBroadcast(service.context, id, Intent("com.google.android.exoplayer.prev").setPackage(service.context.packageName).apply {
            putExtra(CustomActionProvider.INSTANCE_KEY, id)
        }, flags)
        // The broadcast follows the current state, pause while playing and play otherwise, so the
        // notification has to be rebuilt after playback state changes.
        val pausePendingIntent = PendingIntent.getBroadcast(service.context, id, Intent(if (player.isPlaying()) "com.google.android.exoplayer.pause" else "com.google.android.exoplayer.play").setPackage(service.context.packageName).apply {
            putExtra(CustomActionProvider.INSTANCE_KEY, id)
        }, flags)
        val nextPendingIntent = PendingIntent.getBroadcast(service.context, id, Intent("com.google.android.exoplayer.next").setPackage(service.context.packageName).apply {
            putExtra(CustomActionProvider.INSTANCE_KEY, id)
        }, flags)
        customView.setOnClickPendingIntent(R.id.status_bar_play, pausePendingIntent)
        expandView.setOnClickPendingIntent(R.id.status_bar_play, pausePendingIntent)
        customView.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent)
        expandView.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent)
        customView.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent)
        expandView.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent)

        // Uses the same isPlaying check as the play/pause broadcast, so icon and action agree.
        val icon = if (player.isPlaying()) AppLovinR.drawable.exo_notification_pause else AppLovinR.drawable.exo_notification_play
        customView.setImageViewResource(R.id.status_bar_play, icon)
        expandView.setImageViewResource(R.id.status_bar_play, icon)
        customView.setTextViewText(R.id.status_bar_track_name, item.title)
        expandView.setTextViewText(R.id.status_bar_track_name, item.title)
        // A null or empty artist leaves the layout's default text in place.
        if (!item.artist.isNullOrEmpty()) {
            customView.setTextViewText(R.id.status_bar_artist_name, item.artist)
            expandView.setTextViewText(R.id.status_bar_artist_name, item.artist)
        }

        // The queue-derived names decide which buttons appear, and the playlist-derived map
        // supplies their intents. Buttons follow the map's order, and names missing from the map
        // get no button.
        val actions = tagProvider.getCustomActions(player)
        if (actions.isNotEmpty()) {
            // Empties the container before buttons are added.
            expandView.removeAllViews(R.id.button_extras)
            val map = tagProvider.createCustomActions(service.context, id)
            for (item in map) {
                if (!actions.contains(item.key)) continue

                val button = RemoteViews(service.context.packageName, R.layout.notification_button)
                // A button gets an image only when its action has an icon.
                val resId = item.value.iconCompat
                if (resId != null) {
                    button.setImageViewResource(R.id.button, resId.resId)
                }
                button.setOnClickPendingIntent(R.id.button, item.value.actionIntent)
                expandView.addView(R.id.button_extras, button)
            }
        }

        builder.apply {
            setSmallIcon(service.notificationIconRes)
            setCustomContentView(customView)
            setCustomBigContentView(expandView)
            // With no content intent, tapping the notification body does nothing; setOngoing
            // follows the caller's flag.
            setContentIntent(null)
            setOngoing(ongoing)
        }

        return builder
    }
}
