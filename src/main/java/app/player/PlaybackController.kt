/*
 * Declares what a playback engine offers the rest of the app: transport control, queue management,
 * position queries, volume fades and registration of callbacks. PlaybackListener receives
 * lifecycle, position and track events. ArtworkListener receives artwork and play-when-ready
 * changes for the UI. ExtrasProvider supplies HTTP headers for media requests.
 */
package app.player

import android.graphics.drawable.Drawable
import app.media.MediaData
import com.google.android.exoplayer2.Player

interface PlaybackController {
    interface PlaybackListener {
        fun onStart()
        fun onPause()
        fun onStop()
        fun onDestroy2()
        fun onPositionChanged(position: Long, duration: Long)
        fun onRelease()
        fun isEnabled(): Boolean
        fun onReset()
        fun onTrackChanged(index: Int)
        /**
         * The only listener callback with a default body, so implementers may skip state changes.
         */
        fun onStateChanged(state: PlaybackState) {}
        fun onEnd()
    }

    interface ArtworkListener {
        fun onArtworkChanged(player: Player?, item: MediaData, artwork: Drawable?)
        fun onPlayWhenReadyChanged(playWhenReady: Boolean, player: Player?)
        fun onDetached()
    }

    interface ExtrasProvider {
        /**
         * A null map adds no headers; HeaderInjectingTransferListener skips it.
         */
        fun getRequestHeaders(): Map<String, String>?
    }

    enum class PlaybackState { UNKNOWN, IDLE, BUFFERING, PLAYING, PAUSED, ENDED, ERROR }
    enum class RepeatMode { ALL, ONE, OFF }

    fun play()
    fun pause()
    fun stop()
    fun release()
    fun getCurrentPosition(): Long
    fun getDuration(): Long
    fun isPlaying(): Boolean
    fun getItem(index: Int): MediaData?
    fun skipToPrevious()
    fun getCurrentIndex(): Int
    fun getQueueSize(): Int

    // The default start position is C.TIME_UNSET
    fun setQueue(items: List<MediaData>, startItem: Int? = null, startPlaying: Long = -9223372036854775807L, rebuild: Boolean = false)
    fun addListener(listener: PlaybackListener)
    fun removeListener(listener: PlaybackListener)
    fun addUiListener(listener: ArtworkListener)
    fun removeUiListener(listener: ArtworkListener)
    fun prepare()
    fun setCustomActionCallback(action: String, callback: PlaybackHost?)
    fun setPlayWhenReady(playWhenReady: Boolean)
    fun toggleRepeat()
    fun resetQueue()
    fun getQueueItems(): List<MediaData>
    /**
     * By default a fade is not immediate, lasts 2500 ms and has no start or end callbacks.
     */
    fun setVolumeFade(
        volume: Float,
        immediate: Boolean = false,
        durationMillis: Long = 2500L,
        onFadeStart: (() -> Unit)? = null,
        onFadeEnd: (() -> Unit)? = null
    )
}
