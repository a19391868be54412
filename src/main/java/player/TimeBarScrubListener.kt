package player

import com.code.app.view.main.player.PlayerControlView
import com.google.android.exoplayer2.ui.TimeBar

/**
 * Toggles isAttached so PlayerEventListener skips position updates during a scrub.
 */
class TimeBarScrubListener(val view: PlayerControlView) : TimeBar.OnScrubListener {
    override fun onScrubStart(timeBar: TimeBar, position: Long) {
        // User has attached on the seekbar
        // Prevent updating position from PlaybackListener
        view.isAttached = true
    }

    override fun onScrubMove(timeBar: TimeBar, position: Long) {
        view.updateTimeText(position, -1)
    }

    /**
     * Runs on cancel too, so position updates always resume once scrubbing ends.
     */
    override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
        // User has detached from seekbar
        // Enable updating position from PlaybackListener again
        view.isAttached = false
    }
}
