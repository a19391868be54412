/*
 * Wraps one ExoPlayer behind PlaybackController. player() builds it on demand, attaching the event
 * listener and, unless viewPlayer is set, a media session. release() tears it down, so the next
 * player() call builds a fresh one. Player events are reduced to PlaybackState changes and passed
 * to every listener, and position ticks come from PlaybackProgressTracker. setQueue turns
 * MediaData items into one ConcatenatingMediaSource whose sources go through a shared disk cache
 * in front of HTTP. Artwork is loaded with Glide, kept per item id, and pushed to the session, the
 * notification and UI listeners.
 */
package app.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.media.MediaData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ShuffleOrder
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.internal.Ref

/**
 * The app's player: an ExoPlayer with BufferLoadControl, HTTP sources that carry the app's headers
 * and share one disk cache, and, for the background player, a media session and the media
 * notification that keeps AudioPlayerService in the foreground. The ExoPlayer is built on first use
 * and again after release. Only the local ExoPlayer plays (ExoPlayer's Cast extension is not
 * served), so currentPlayer and localPlayer are the same.
 *
 * contentType and usage are the audio attributes (C.AUDIO_CONTENT_TYPE_*, C.USAGE_*),
 * handleAudioFocus lets the player take and give up audio focus, and a viewPlayer plays inside one
 * view only: it gets no media session.
 */
class PlayerManager(
    val context: Context,
    private val contentType: Int,
    private val usage: Int,
    private val handleAudioFocus: Boolean,
    private val viewPlayer: Boolean
) : PlaybackController, PlaybackController.ExtrasProvider {

    /**
     * Null before first use and after release. Read-only or pausing calls do nothing while it is
     * null, whereas play, prepare, setQueue and setPlayWhenReady go through player() and so create
     * it.
     */
    @JvmField
    var exoPlayer: ExoPlayer? = null
    /**
     * Assigned only by setQueue, which checks isInitialized before relying on it.
     */
    lateinit var concatenatingMediaSource: ConcatenatingMediaSource
    /**
     * A copy of the last queue given to setQueue, compared with new items to decide whether the
     * sources must be rebuilt.
     */
    var mediaQueue: List<MediaData> = emptyList()
        private set
    val notificationIconRes: Int get() = PlayerConfig.notificationIcon ?: R.drawable.ic_play_circle_filled_black_24dp
    val defaultArtworkRes = R.drawable.ic_play_circle_filled_black_24dp
    /**
     * Both getters return exoPlayer, so the currentPlayer !== localPlayer checks below evaluate to
     * false.
     */
    val localPlayer: Player? get() = exoPlayer
    val currentPlayer: Player? get() = exoPlayer

    /**
     * Main-looper handler on which the progress tracker schedules its ticks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Concurrent queues let listeners be added or removed while another thread iterates them with
     * forEach.
     */
    private val listeners = ConcurrentLinkedQueue<PlaybackController.PlaybackListener>()
    private val uiListeners = ConcurrentLinkedQueue<PlaybackController.ArtworkListener>()
    /**
     * Starts with this manager, whose getRequestHeaders supplies the User-Agent, and is handed to
     * the HTTP transfer listener.
     */
    private val extrasProviders = ConcurrentLinkedQueue<PlaybackController.ExtrasProvider>(listOf(this))
    private val progressTracker = PlaybackProgressTracker(this, handler, listeners)
    private var mediaSession: MediaSessionCompat? = null
    private var sessionConnector: MediaSessionConnector? = null
    private var notificationManager: MediaNotificationBuilder? = null
    private var volumeAnimator: ValueAnimator? = null
    /**
     * Starts as UNKNOWN so the first real state is reported; release resets it.
     */
    private var lastState = PlaybackController.PlaybackState.UNKNOWN
    /**
     * Loaded artwork keyed by MediaData id; the map below holds notification callbacks still
     * waiting for an item's bitmap.
     */
    private val artworks = HashMap<Int, Bitmap>()
    private val artworkCallbacks = HashMap<Int, PlayerNotificationManager.BitmapCallback>()

    /**
     * Lazy, so the disk cache is built only when the first player or source needs it. Reads go
     * through the cache, falling back to HTTP.
     */
    private val mediaSourceFactory by lazy {
        val http = DefaultHttpDataSource.Factory().setTransferListener(HeaderInjectingTransferListener(extrasProviders))
        val cached = CacheDataSource.Factory().setCache(mediaCache.get(context)).setUpstreamDataSourceFactory(http)
        DefaultMediaSourceFactory(DefaultDataSource.Factory(context, cached))
    }

    private val eventListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            // Listeners hear only real state changes. For example, pausing while READY turns
            // PLAYING into PAUSED, which sends onStateChanged(PAUSED) and then onPause.
            val state = playbackState()
            if (state != lastState) {
                lastState = state
                listeners.forEach { it.onStateChanged(state) }
                when (state) {
                    PlaybackController.PlaybackState.PLAYING -> listeners.forEach { it.onStart() }
                    PlaybackController.PlaybackState.PAUSED -> listeners.forEach { it.onPause() }
                    PlaybackController.PlaybackState.ENDED -> listeners.forEach { it.onEnd() }
                    else -> {}
                }
            }
            // Item changes are reported even when the state stays the same.
            if (events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)) {
                listeners.forEach { it.onTrackChanged(player.currentMediaItemIndex) }
            }
            // Every batch of events rechecks whether position ticks should run.
            updateTimer()
        }
    }

    /**
     * Returns the existing player or builds a new one; also stores it in exoPlayer before any
     * wiring, so calls made during the wiring find it.
     */
    private fun player(): ExoPlayer = exoPlayer ?: ExoPlayer.Builder(context)
        .setLoadControl(BufferLoadControl())
        .setSeekParameters(PlayerConfig.seekMode)
        .setMediaSourceFactory(mediaSourceFactory)
        .setAudioAttributes(AudioAttributes.Builder().setContentType(contentType).setUsage(usage).build(), handleAudioFocus)
        .build().also { player ->
            exoPlayer = player
            player.addListener(eventListener)
            // A player inside one view gets no media session or connector.
            if (!viewPlayer) {
                val session = MediaSessionCompat(context, "PlayerManager").apply { isActive = true }
                mediaSession = session
                sessionConnector = MediaSessionConnector(session).apply {
                    setQueueNavigator(MediaDescriptionProvider(this@PlayerManager, session))
                    setMediaMetadataProvider { metadata(it) }
                    setPlayer(player)
                }
            }
            // A notification created earlier by setCustomActionCallback is moved onto the new
            // player and session.
            notificationManager?.run {
                mediaSession?.let { setMediaSessionToken(it.sessionToken) }
                setPlayer(player)
            }
            uiListeners.forEach { it.onPlayWhenReadyChanged(currentPlayer !== localPlayer, currentPlayer) }
        }

    private fun playbackState(): PlaybackController.PlaybackState {
        val player = exoPlayer ?: return PlaybackController.PlaybackState.UNKNOWN
        return when (player.playbackState) {
            // IDLE with a recorded error is ERROR; IDLE without one is plain IDLE.
            Player.STATE_IDLE -> if (player.playerError != null) PlaybackController.PlaybackState.ERROR else PlaybackController.PlaybackState.IDLE
            Player.STATE_BUFFERING -> PlaybackController.PlaybackState.BUFFERING
            // READY splits on playWhenReady, so a loaded but paused item reports PAUSED.
            Player.STATE_READY -> if (player.playWhenReady) PlaybackController.PlaybackState.PLAYING else PlaybackController.PlaybackState.PAUSED
            Player.STATE_ENDED -> PlaybackController.PlaybackState.ENDED
            else -> PlaybackController.PlaybackState.UNKNOWN
        }
    }

    /** Position ticks run while playing and some listener is enabled. */
    private fun updateTimer() {
        if (isPlaying() && listeners.any { it.isEnabled() }) progressTracker.startTimer() else progressTracker.stopTimer()
    }

    /**
     * Without a current item the metadata is empty; ART stays null until the artwork has loaded.
     */
    private fun metadata(player: Player): MediaMetadataCompat {
        val item = getItem(player.currentMediaItemIndex) ?: return MediaMetadataCompat.Builder().build()
        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.id.toString())
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.artist)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration())
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artworks[item.id])
            .build()
    }

    /**
     * Creates the player if needed, unlike pause and stop.
     */
    override fun play() = player().play()

    override fun pause() {
        exoPlayer?.pause()
    }

    /**
     * Keeps the player and its queue; listeners still get onStop even when there is no player.
     */
    override fun stop() {
        exoPlayer?.stop()
        listeners.forEach { it.onStop() }
    }

    /**
     * Detaches the notification and connector before releasing the player, then clears the session
     * fields so the next player() call wires new ones.
     */
    override fun release() {
        progressTracker.stopTimer()
        volumeAnimator?.cancel()
        notificationManager?.setPlayer(null)
        sessionConnector?.setPlayer(null)
        mediaSession?.release()
        mediaSession = null
        sessionConnector = null
        exoPlayer?.release()
        exoPlayer = null
        lastState = PlaybackController.PlaybackState.UNKNOWN
        listeners.forEach { it.onRelease() }
    }

    override fun getCurrentPosition(): Long = exoPlayer?.currentPosition ?: 0L

    /**
     * An unknown duration (C.TIME_UNSET) is reported as 0.
     */
    override fun getDuration(): Long = exoPlayer?.duration?.takeIf { it != C.TIME_UNSET } ?: 0L

    override fun isPlaying(): Boolean = exoPlayer?.isPlaying == true

    override fun getItem(index: Int): MediaData? = mediaQueue.getOrNull(index)

    override fun skipToPrevious() {
        exoPlayer?.seekToPrevious()
    }

    /**
     * -1 when no player exists.
     */
    override fun getCurrentIndex(): Int = exoPlayer?.currentMediaItemIndex ?: -1

    override fun getQueueSize(): Int = mediaQueue.size

    /** The current index kept inside the queue, -1 for an empty queue. */
    fun getSafeWindowIndex(): Int = if (mediaQueue.isEmpty()) -1 else getCurrentIndex().coerceIn(0, mediaQueue.size - 1)

    /**
     * Builds the sources anew when the items differ or rebuild is asked, then goes to startItem
     * (0 by default) at startPlaying, or at its default position.
     */
    override fun setQueue(items: List<MediaData>, startItem: Int?, startPlaying: Long, rebuild: Boolean) {
        // Read before player() runs, because player() sets exoPlayer.
        val fresh = exoPlayer == null
        val player = player()
        // Sources are rebuilt for a new player, a forced rebuild, a changed list (compared with
        // equals) or a first call; otherwise the prepared sources are reused.
        if (rebuild || fresh || items != mediaQueue || !::concatenatingMediaSource.isInitialized) {
            mediaQueue = items.toList()
            // Each media item carries the item's id as its media id, plus its url and mime.
            concatenatingMediaSource = ConcatenatingMediaSource(*mediaQueue.map {
                mediaSourceFactory.createMediaSource(MediaItem.Builder().setUri(it.url).setMediaId(it.id.toString()).setMimeType(it.mime).build())
            }.toTypedArray())
            player.setMediaSource(concatenatingMediaSource)
            // Prepare runs only when new sources were set.
            player.prepare()
        }
        val index = startItem ?: 0
        // With a start position the player seeks and prepares if idle; without one,
        // ShuffleOrderUpdater takes over with a fresh shuffle order over the queue size.
        if (startPlaying != C.TIME_UNSET) seekToWindow(index, startPlaying, true)
        else ShuffleOrderUpdater(this, player.playWhenReady, ShuffleOrder.DefaultShuffleOrder(mediaQueue.size), index).run()
    }

    /** Seeks to a window of the queue; prepare brings a stopped player back to loading. */
    fun seekToWindow(windowIndex: Int, positionMs: Long, prepare: Boolean) {
        // Does nothing without a player or for an index outside the queue; for example, index 3 in
        // a queue of 3 is ignored.
        val player = exoPlayer ?: return
        if (windowIndex !in mediaQueue.indices) return
        if (positionMs == C.TIME_UNSET) player.seekToDefaultPosition(windowIndex) else player.seekTo(windowIndex, positionMs)
        // Prepare only when idle, so a player that is already loading is not restarted.
        if (prepare && player.playbackState == Player.STATE_IDLE) player.prepare()
    }

    /**
     * On an empty queue the index is -1, which seekToWindow ignores.
     */
    fun seekToValidWindow() = seekToWindow(getSafeWindowIndex(), C.TIME_UNSET, true)

    /** Goes to the previous item, if any, and plays. */
    fun seekToPreviousWindow() {
        exoPlayer?.seekToPreviousMediaItem()
        play()
    }

    fun seekToStart() {
        exoPlayer?.seekTo(0L)
    }

    fun setRepeatModeOne() {
        // Creates the player if none exists yet, so the mode survives into the first playback.
        player().repeatMode = Player.REPEAT_MODE_ONE
    }

    fun hasPlayablePlayer(): Boolean = exoPlayer != null && mediaQueue.isNotEmpty()

    fun onPlayingResumed() = play()

    /**
     * Both fades rely on setVolumeFade's default arguments for timing and callbacks.
     */
    fun fadeOutVolume() = setVolumeFade(0f)

    fun restoreVolume() = setVolumeFade(1f)

    fun setVolumeInternal(volume: Float) {
        exoPlayer?.volume = volume
    }

    override fun addListener(listener: PlaybackController.PlaybackListener) {
        listeners.add(listener)
        // Adding or removing a listener can start or stop the position ticks.
        updateTimer()
    }

    override fun removeListener(listener: PlaybackController.PlaybackListener) {
        listeners.remove(listener)
        updateTimer()
    }

    override fun addUiListener(listener: PlaybackController.ArtworkListener) {
        uiListeners.add(listener)
        // A new UI listener hears about the current player at once.
        listener.onPlayWhenReadyChanged(currentPlayer !== localPlayer, currentPlayer)
    }

    override fun removeUiListener(listener: PlaybackController.ArtworkListener) {
        uiListeners.remove(listener)
        // The removed listener is told it is detached.
        listener.onDetached()
    }

    override fun prepare() = player().prepare()

    /** Shows the media notification on the channel action, with the host's extra buttons. */
    override fun setCustomActionCallback(action: String, callback: PlaybackHost?) {
        // The old notification is detached first so that only the new one follows the player.
        notificationManager?.setPlayer(null)
        notificationManager = MediaNotificationBuilder(
            action, NotificationListener(this), CustomActionProvider(callback), this, context, DescriptionAdapter(), notificationIconRes
        ).apply {
            mediaSession?.let { setMediaSessionToken(it.sessionToken) }
            setPlayer(exoPlayer)
        }
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        player().playWhenReady = playWhenReady
    }

    override fun toggleRepeat() {
        // Cycles the repeat mode 0 → 1 → 2 → 0 (off, one, all).
        exoPlayer?.let { it.repeatMode = (it.repeatMode + 1) % 3 }
    }

    /** Hands the queue to the media session again. */
    override fun resetQueue() {
        sessionConnector?.invalidateMediaSessionQueue()
        listeners.forEach { it.onReset() }
    }

    override fun getQueueItems(): List<MediaData> = mediaQueue

    override fun setVolumeFade(volume: Float, immediate: Boolean, durationMillis: Long, onFadeStart: (() -> Unit)?, onFadeEnd: (() -> Unit)?) {
        // Any running fade is cancelled before the new one starts.
        volumeAnimator?.cancel()
        volumeAnimator = null
        // Immediate mode still calls both callbacks around a direct volume set.
        if (immediate) {
            onFadeStart?.invoke()
            setVolumeInternal(volume)
            onFadeEnd?.invoke()
            return
        }
        // Animates from the player's present volume, creating the player if needed.
        volumeAnimator = ValueAnimator.ofFloat(player().volume, volume).apply {
            duration = durationMillis
            addUpdateListener(ProgressAnimatorListener(this@PlayerManager))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    onFadeStart?.invoke()
                }

                override fun onAnimationEnd(animation: Animator) {
                    onFadeEnd?.invoke()
                }
            })
            start()
        }
    }

    /**
     * The same mobile User-Agent format as TwitchScraperHub, built from the device's release,
     * model and display values.
     */
    override fun getRequestHeaders(): Map<String, String> =
        mapOf("User-Agent" to context.getString(R.string.user_agent_string, Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY))

    /**
     * !! throws if the resource cannot be loaded as a drawable.
     */
    fun resourceToBitmap(res: Int): Bitmap = ContextCompat.getDrawable(context, res)!!.toBitmap()

    /** Starts loading the item's artwork (its thumb); a callback, if given, gets it too. */
    fun loadViewSwitcherArtwork(item: MediaData, index: Int, callback: Any?) {
        (callback as? PlayerNotificationManager.BitmapCallback)?.let { artworkCallbacks[item.id] = it }
        // Artwork already loaded is applied at once, with no new Glide request.
        artworks[item.id]?.let { return updateMediaSession(item, it) }
        // The same Ref serves as both width and height, 512 px each.
        val size = Ref.ObjectRef<Int>().apply { element = 512 }
        @Suppress("UNCHECKED_CAST")
        Glide.with(context).asBitmap().load(item.thumb).into(ArtworkTarget(size, size, this, item) as Target<Bitmap>)
    }

    /** The artwork of an item is ready: session, notification and views get it. */
    fun updateMediaSession(item: MediaData, bitmap: Bitmap) {
        artworks[item.id] = bitmap
        // The waiting callback is removed as it fires, so it gets the bitmap only once.
        artworkCallbacks.remove(item.id)?.onBitmap(bitmap)
        // Makes the session rebuild its metadata, which now finds the bitmap in artworks.
        sessionConnector?.invalidateMediaSessionMetadata()
        uiListeners.forEach { it.onArtworkChanged(currentPlayer, item, BitmapDrawable(context.resources, bitmap)) }
    }

    inner class DescriptionAdapter : PlayerNotificationManager.MediaDescriptionAdapter {
        override fun getCurrentContentTitle(player: Player): CharSequence = getItem(player.currentMediaItemIndex)?.title ?: ""

        override fun createCurrentContentIntent(player: Player): PendingIntent? = null

        override fun getCurrentContentText(player: Player): CharSequence? = getItem(player.currentMediaItemIndex)?.artist

        override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
            val item = getItem(player.currentMediaItemIndex) ?: return null
            // Gives the cached bitmap, or null while the load starts; the notification then
            // receives the image through the callback.
            return artworks[item.id] ?: null.also { loadViewSwitcherArtwork(item, player.currentMediaItemIndex, callback) }
        }
    }

    /**
     * A companion object, so every PlayerManager instance shares the same disk cache.
     */
    private companion object {
        /** One disk cache for all players. */
        val mediaCache = LazyCache<Cache, Context>()
    }
}
