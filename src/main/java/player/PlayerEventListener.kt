/*
 * Keeps a PlayerControlView's time, title and duration text in step with playback events from its
 * player manager. Position updates are skipped while view.isAttached is true, the flag
 * TimeBarScrubListener sets during scrubbing. Track and state changes also make sure the view's
 * parent is visible.
 */
package player

import android.widget.TextView
import com.code.app.view.main.player.PlayerControlView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.player.NoOpPlaybackListener
import app.player.PlaybackController
import util.TimeFormatter

class PlayerEventListener(val view: PlayerControlView) : NoOpPlaybackListener() {

    override fun onPositionChanged(position: Long, duration: Long) {
        // Skip updates while the user is scrubbing
        if (!view.isAttached) {
            view.updateTimeText(position, duration)
        }
    }

    override fun onTrackChanged(index: Int) {
        // An out-of-range index, such as -1 or the queue size, is ignored and the title stays
        // unchanged.
        if (index < 0 || index >= view.playerManager.getQueueSize()) {
            return
        }

        val item = view.playerManager.getItem(index)
        (view.findCachedView<TextView>(R.id.tvTitle))?.text = item?.title

        view.ensureParentVisible()
    }

    override fun onStateChanged(state: PlaybackController.PlaybackState) {
        val index = view.playerManager.getCurrentIndex()
        // A negative index means there is no current item, so the duration text stays as it is.
        if (index < 0) {
            return
        }

        view.playerManager.getItem(index)
        when (state) {
            // Only these states refresh the duration; the remaining states leave the view
            // untouched.
            PlaybackController.PlaybackState.PLAYING, PlaybackController.PlaybackState.PAUSED,
            PlaybackController.PlaybackState.ERROR -> {
                view.ensureParentVisible()

                (view.findCachedView<TextView>(R.id.tvDuration))?.text = TimeFormatter.format(view.playerManager.getDuration())
            }
            PlaybackController.PlaybackState.IDLE,
            PlaybackController.PlaybackState.UNKNOWN,
            PlaybackController.PlaybackState.BUFFERING,
            PlaybackController.PlaybackState.ENDED -> {

            }
        }
    }

}
