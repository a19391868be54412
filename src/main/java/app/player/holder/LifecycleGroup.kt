/*
 * Forwards onPause and onResume to each listed PlaybackLifecycle in list order; removeDetached
 * empties the whole list.
 */
package app.player.holder

class LifecycleGroup : PlaybackLifecycle {
    @JvmField
    val items = ArrayList<PlaybackLifecycle>()

    fun removeDetached() {
        items.clear()
    }

    override fun onPause() {
        items.forEach { it.onPause() }
    }

    override fun onResume() {
        items.forEach { it.onResume() }
    }
}
