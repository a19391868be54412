/*
 * Pause and resume callbacks, fanned out by LifecycleGroup and implemented by VideoViewHolder.
 */
package app.player.holder

interface PlaybackLifecycle {
    fun onPause()
    fun onResume()
}
