/*
 * Describes queue entries to the media session's timeline navigator by reading
 * PlayerManager.mediaQueue at the requested window index. An out-of-range index yields an empty
 * description. Otherwise artwork loading for the item is started, and a description is built with
 * its id, its title, its artist as subtitle, its URI, and duration and artist extras.
 */
package app.player

import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

class MediaDescriptionProvider(private val service: PlayerManager, mediaSession: MediaSessionCompat) :
    TimelineQueueNavigator(mediaSession) {

    override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
        return if (windowIndex < 0 || windowIndex >= service.mediaQueue.size) MediaDescriptionCompat.Builder().build()
        else {
            val item = service.mediaQueue[windowIndex]

            // Runs on every description request, so artwork loading is started each time the
            // navigator asks about this index.
            service.loadViewSwitcherArtwork(item, windowIndex, null)

            val duration = item.duration

            val extras = Bundle().apply {
                // Long.toInt keeps only the low 32 bits, so durations beyond the Int range do not
                // survive.
                putInt(MediaMetadataCompat.METADATA_KEY_DURATION, duration.toInt())
                putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.artist)
            }

            MediaDescriptionCompat.Builder().setMediaId(item.id.toString()).setTitle(item.title).setSubtitle(item.artist)
                .setExtras(extras).setMediaUri(item.getUri()).build()
        }
    }
}
