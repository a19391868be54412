/*
 * Gives PlaybackListener empty bodies, so subclasses need only override onPositionChanged,
 * onTrackChanged or isEnabled. The lifecycle callbacks are final, isEnabled returns true, and
 * onStateChanged keeps the interface default.
 */
package app.player

open class NoOpPlaybackListener : PlaybackController.PlaybackListener {
    final override fun onStart() { }
    final override fun onPause() { }
    final override fun onStop() { }
    final override fun onDestroy2() { }
    override fun onPositionChanged(position: Long, duration: Long) { }
    final override fun onRelease() { }
    override fun isEnabled(): Boolean = true
    final override fun onReset() { }
    override fun onTrackChanged(index: Int) { }
    final override fun onEnd() { }
}
