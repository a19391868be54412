/*
 * Hosts a PlayerView with custom controls. Once the layout is inflated, it configures the
 * PlayerView and obtains a PlaybackController from PlayerConfig's factory. It then registers an
 * event listener, a PlayerViewBinder UI listener and a time-bar scrub listener, and
 * onDetachedFromWindow removes them again. Views are looked up through findCachedView, which
 * remembers findViewById results by id. updateTimeText writes a playback position and duration
 * into the two time labels.
 */
package com.code.app.view.main.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import player.PlayerEventListener
import player.TimeBarScrubListener
import app.player.PlaybackController
import app.player.PlayerConfig
import app.player.PlayerViewBinder
import ui.dialog2.ActionClickListener
import util.TimeFormatter

class PlayerControlView : LinearLayout {

    lateinit var playerManager: PlaybackController

    private var playerListener: PlayerViewBinder? = null

    /**
     * Both listeners are built with this view and kept in fields, so the same instances can be
     * passed to the remove calls on detach.
     */
    private val playerEventListener = PlayerEventListener(this)
    private val timeBarListener = TimeBarScrubListener(this)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var isAttached = false
    /**
     * Acts only when the parent is a View. A GONE or INVISIBLE parent is switched to VISIBLE, and
     * a visible one is left untouched.
     */
    fun ensureParentVisible() {
        val container = parent as? View
        if (container != null && container.visibility != View.VISIBLE) {
            container.visibility = View.VISIBLE
        }
    }

    /**
     * Removes each listener that onFinishInflate registered. playerManager is assigned only on the
     * non-edit-mode path, so the player listeners are skipped when that path has not run.
     */
    override fun onDetachedFromWindow() {
        findCachedView<DefaultTimeBar>(R.id.exo_progress)?.removeListener(timeBarListener)
        if (::playerManager.isInitialized) {
            playerManager.removeListener(playerEventListener)
            playerListener?.let {
                playerManager.removeUiListener(it)
            }
        }
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Layout previews stop here, which leaves playerManager uninitialised and is why detach
        // checks isInitialized.
        if (isInEditMode) {
            return
        }

        with(findCachedView<PlayerView>(R.id.playerView)!!) {
            // Touches no longer hide the controller, and showController below makes it visible
            // from the start.
            setControllerHideOnTouch(false)
        }

        with(findCachedView<PlayerView>(R.id.playerView)!!) {
            // A TextView must be selected for marquee scrolling to run when its layout uses
            // marquee ellipsizing.
            findViewById<TextView>(R.id.tvTitle)!!.isSelected = true
            findViewById<TextView>(R.id.tvTitle)!!.isEnabled = true
        }

        findCachedView<PlayerView>(R.id.playerView)!!
            .setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)

        with(findCachedView<PlayerView>(R.id.playerView)!!) {
            showController()
        }

        PlayerConfig.startPolicy = 2
        playerManager = PlayerConfig.factory.get(context)
        playerManager.addListener(playerEventListener)
        // The binder is kept in playerListener so that exact instance can be handed to
        // removeUiListener on detach.
        playerListener = PlayerViewBinder(findCachedView<PlayerView>(R.id.playerView)!!).also {
            playerManager.addUiListener(it)
        }

        with(findCachedView<DefaultTimeBar>(R.id.exo_progress)!!) {
            addListener(timeBarListener)
        }

        // Stop stops the player and hides the mini player (ActionClickListener's player kind).
        findCachedView<PlayerView>(R.id.playerView)!!.findViewById<ImageButton>(R.id.ibStop)!!
            .setOnClickListener(ActionClickListener(this, 3))
    }

    /**
     * For example, while tvDuration still reads "00:00", a call with duration 0 leaves it alone.
     * The first call with a positive duration fills it in, and later calls skip it because the
     * text no longer matches DEFAULT_DURATION.
     */
    fun updateTimeText(position: Long, duration: Long) {
        findCachedView<TextView>(R.id.tvProgress)?.text = TimeFormatter.format(position)
        // The duration is only filled in once, while it still shows the placeholder
        if (findCachedView<TextView>(R.id.tvDuration)?.text == DEFAULT_DURATION && duration > 0L) {
            findCachedView<TextView>(R.id.tvDuration)?.text = TimeFormatter.format(duration)
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Found views stay in viewCache for this view's lifetime. A lookup that returns null is not
     * stored, so a missing id is searched again on every call.
     */
    fun <T : View> findCachedView(id: Int): T? {
        return (viewCache[id] ?: findViewById<T?>(id)?.also { viewCache[id] = it as View }) as? T
    }

    companion object {
        const val DEFAULT_DURATION = "00:00"
        const val DEFAULT_MODE = 0
    }

}
