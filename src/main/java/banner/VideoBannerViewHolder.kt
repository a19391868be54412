/*
 * Shows a video banner in a BannerPlayerView and plays it only while its page is primary. bind
 * sets scaling, source and click listener and then syncs playback; setPrimary changes the flag and
 * syncs again; recycle releases the player.
 */
package banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import app.media.MediaAdapter
import app.promo.PromoItem
import com.code.app.easybanner.view.BannerPlayerView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

internal class VideoBannerViewHolder(view: View) : BannerViewHolder<PromoItem>(view) {

    private var playerView: BannerPlayerView? = view as? BannerPlayerView

    private var primary: Boolean = false

    override fun bind(item: PromoItem, position: Int) {
        playerView?.let {
            it.setScaleType(item.type)

            it.setVideo(item.url)
            it.setOnClickListener(VideoBannerClickListener(this, position, item, it))
        }

        // On a fresh holder primary is still false here, so the video starts paused at the
        // beginning until setPrimary turns it on.
        updatePlayback()
    }

    override fun setPrimary(primary: Boolean) {
        if (this.primary == primary) return
        this.primary = primary

        updatePlayback()
    }

    override fun recycle() {
        playerView?.let {
            // Released and cleared before dropping the view so no player outlives the destroyed
            // page.
            it.player?.release()
            it.player = null
        }

        playerView = null
    }

    private fun updatePlayback() {
        if (primary) {
            playerView?.let {
                ViewCompat.setElevation(it, 10f)

                it.player?.play()
            }
        } else {
            playerView?.let {
                ViewCompat.setElevation(it, 0f)

                it.player?.pause()
                // Rewinding when the page stops being primary makes the video start over the next
                // time it becomes primary.
                it.player?.seekTo(0)
            }
        }
    }

    internal class VideoViewHolderFactory : MediaAdapter<PromoItem> {

        private val layoutId = R.layout.list_item_banner_video

        override fun createHolder(inflater: LayoutInflater, container: ViewGroup): BannerViewHolder<PromoItem> {
            val view = inflater.inflate(layoutId, container, false)

            return VideoBannerViewHolder(view)
        }

    }
}
