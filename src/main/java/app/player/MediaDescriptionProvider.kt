package app.player

import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import d8.j1_2

class MediaDescriptionProvider(private val service: PlayerManager, mediaSession: MediaSessionCompat) :
    j8.b_2(mediaSession) {

    override fun i(player: j1_2, windowIndex: Int): MediaDescriptionCompat {
        // An out-of-range index yields an empty description instead of throwing.
        return if (windowIndex < 0 || windowIndex >= service.mediaQueue.size) MediaDescriptionCompat(null, null, null, null, null, null, null, null)
        else {
            val item = service.mediaQueue[windowIndex]

            // Every description request also starts loading that item's artwork.
            service.loadViewSwitcherArtwork(item, windowIndex, null)

            val duration = item.duration

            val extras = Bundle().apply {
                putInt(MediaMetadataCompat.METADATA_KEY_DURATION, duration.toInt())
                putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.artist)
            }

            // The media id is the item id as a string. The URI comes from item.getUri().
            MediaDescriptionCompat(item.id.toString(), item.title, item.artist, null, null, null, extras, item.getUri())
        }
    }
}
