/*
 * Reports the playback position once a second to every registered PlaybackListener. A daemon Timer
 * fires ProgressTask, which posts to the handler so listeners run on the handler's thread. Each
 * listener reads position and duration from the current player at that moment. startTimer and
 * stopTimer are synchronized and repeat calls are harmless, so at most one timer runs.
 */
package app.player

import android.os.Handler
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue

class PlaybackProgressTracker(
    mediaPlayer: PlaybackController,
    private val handler: Handler,
    private val listeners: ConcurrentLinkedQueue<PlaybackController.PlaybackListener>
) {
    /**
     * Can be swapped while the timer runs; each tick reads whichever player is set when the posted
     * block executes.
     */
    var player: PlaybackController = mediaPlayer
    private var timer: Timer? = null

    @Synchronized
    fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    /** Ticks every second until stopTimer. */
    @Synchronized
    fun startTimer() {
        // Fires immediately, then every 1000 ms. Fixed-rate scheduling runs missed ticks back to
        // back to catch up.
        if (timer == null) timer = Timer("PlaybackProgress", true).apply { scheduleAtFixedRate(ProgressTask(), 0L, 1000L) }
    }

    inner class ProgressTask : TimerTask() {
        private val initialDelay: Int = 0

        override fun run() {
            // Progress updates are delivered on the handler's thread
            handler.post {
                for (listener in listeners) {
                    listener.onPositionChanged(player.getCurrentPosition(), player.getDuration())
                }
            }
        }
    }
}
