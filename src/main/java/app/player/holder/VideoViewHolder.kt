/*
 * Gallery page holder that shows either an image through Glide or a video in an ExoPlayer
 * PlayerView. bind builds a fresh player for each video item and releases the previous one.
 * setActive starts or stops playback as the page becomes or stops being current. onPause and
 * onResume follow the host lifecycle. The mute state lives in a companion flag shared by every
 * holder, and updateVolume applies it to the player and the volume button.
 */
package app.player.holder

import android.opengl.GLSurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.net.toUri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import app.download.DownloadActionClickListener
import app.player.PlayerConfig
import app.player.PlayerManager
import app.player.PlayerViewBinder
import app.media.MediaData
import com.google.android.exoplayer2.ui.PlayerView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import gallery.GalleryViewHolder

@Suppress("MemberVisibilityCanBePrivate")
internal class VideoViewHolder(
    itemView: View,
    private val imageView: ImageView,
    private val playerView: PlayerView
) :
    GalleryViewHolder(itemView), PlaybackLifecycle {

    /**
     * Non-null only while the bound item is a video; it is released and replaced on every bind.
     */
    private var player: PlayerManager? = null
    private var currentItem: MediaItem? = null
    private val playerControls = PlayerViewBinder(playerView)
    /**
     * Last value given to setActive; it lets repeated calls with the same value return early.
     */
    private var resumed = false

    init {
        // The !! makes construction fail if the player layout has no ibVolume button.
        playerView.findViewById<ImageButton>(R.id.ibVolume)!!.setOnClickListener(DownloadActionClickListener(this, 1))
    }

    override fun bind(position: Int, item: Any?) {
        // Throws ClassCastException for anything that is not a MediaItem, null included.
        item as MediaItem
        currentItem = item
        if (item.type == 2) {
            playerView.visibility = View.VISIBLE
            imageView.visibility = View.GONE
            player?.let {
                // Detaches the shared controls binder before release, so it is no longer attached
                // to the discarded player.
                it.removeUiListener(playerControls)
                player?.release()
            }
            player = PlayerConfig.factory.createPlayer(imageView.context.applicationContext) as PlayerManager
            player?.prepare()
            // A one-item queue whose id is the title's hashCode, so items with equal titles get
            // equal ids.
            player?.setQueue(mutableListOf(MediaData(item.title.hashCode(), item.title, item.url.toUri(), item.mimeType)))
            player?.setRepeatModeOne()
            player?.addUiListener(playerControls)
            player?.seekToValidWindow()
            // Applies the current shared muted flag to the newly created player.
            updateVolume()
        } else {
            playerView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            player?.removeUiListener(playerControls)
            player?.release()
            player = null

            // Type 1 and type 3 items both take this image path.
            thumbnailLoader.load(imageView, item.url)
        }
    }

    override fun setActive(active: Boolean) {
        // Calls that repeat the current state do nothing, including the surface and player calls
        // below.
        if (resumed == active) return
        resumed = active
        playerView.hideController()
        // Only an active video page resumes its surface and player; otherwise the player is paused
        // and then seekToStart is called.
        if (resumed && currentItem?.type == 2) {
            (playerView.videoSurfaceView as? GLSurfaceView)?.onResume()
            player?.seekToPreviousWindow()
            updateVolume()
        } else {
            (playerView.videoSurfaceView as? GLSurfaceView)?.onPause()
            player?.pause()
            player?.seekToStart()
        }
        // The immersive flags are set only on activation; deactivating leaves them as they are.
        if (resumed) {
            val uiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            playerView.systemUiVisibility = uiVisibility
            imageView.systemUiVisibility = uiVisibility
        }
    }

    fun updateVolume() {
        // muted is the companion flag, so a change made through one holder reaches the others when
        // they next call updateVolume.
        if (muted) {
            player?.fadeOutVolume()
        } else {
            player?.restoreVolume()
        }
        playerView.findViewById<ImageButton>(R.id.ibVolume)!!.isSelected = muted
    }

    override fun onPause() {
        player?.pause()
        (playerView.videoSurfaceView as? GLSurfaceView)?.onPause()
    }

    override fun onResume() {
        player?.addUiListener(playerControls)
        // The listener is re-added on every resume, but playback resumes only on the active page
        // with a playable player.
        if (resumed && player?.hasPlayablePlayer() == true) {
            player?.onPlayingResumed()
        }
        (playerView.videoSurfaceView as? GLSurfaceView)?.onResume()
    }

    override fun onAttached() {
        // Calls updateVolume after a 10 ms delay on the view's queue, so the player and button
        // follow muted as it stands after attach.
        playerView.postDelayed({ updateVolume() }, 10)
    }

    companion object {
        @JvmField
        var muted = false

        /**
         * Exposes the private loader, so outside callers get the same Glide settings as bind.
         */
        fun loadThumbnail(imageView: ImageView, url: String) = thumbnailLoader.load(imageView, url)
        private val thumbnailLoader = ThumbnailLoader()
    }

    private class ThumbnailLoader {
        /**
         * Loads the url with centerInside scaling and a cross-fade into the given ImageView.
         */
        fun load(thumbnail: ImageView, url: String) {
            Glide.with(thumbnail)
                    .load(url)
                    .apply(RequestOptions().centerInside())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(thumbnail)
        }
    }
}
