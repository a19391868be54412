/*
 * Switches a PlayerView's visibility and player binding as play-when-ready changes, and shows each
 * item's artwork as the view's default artwork. When play-when-ready is false, the view is shown
 * and bound to the player. When it is true, the view is hidden. onDetached unbinds the player.
 */
package app.player

import android.graphics.drawable.Drawable
import android.view.View
import app.media.MediaData
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.Player

class PlayerViewBinder(private val playerView: PlayerView?) : PlaybackController.ArtworkListener {
    private var controlView: com.google.android.exoplayer2.ui.PlayerControlView?=null

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, player: Player?) {
        if (!playWhenReady) {
            playerView?.visibility = View.VISIBLE
            controlView?.hide()
            playerView?.setPlayer(player)
        } else {
            playerView?.visibility = View.GONE
            controlView?.show()
            controlView?.setPlayer(player)
        }
    }

    override fun onDetached() {
        playerView?.setPlayer(null)
        controlView?.setPlayer(null)
    }

    override fun onArtworkChanged(player: Player?, item: MediaData, artwork: Drawable?) {
        // A null artwork clears the view's default artwork.
        playerView?.setDefaultArtwork(artwork)
    }
}
