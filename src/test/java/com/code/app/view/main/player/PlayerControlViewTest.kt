/*
 * Drives the mini player layout through the PlayerControlView that is the parent of its
 * PlayerView. Queuing an MP3 fills in the title and duration and makes the view visible. Position
 * ticks update the progress label, except while a time-bar scrub is active. The stop button stops
 * playback and hides the view. Playback is controlled through the view's playerManager cast to
 * PlayerManager, and release() frees that manager after the test.
 */
package com.code.app.view.main.player

import android.app.Application
import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.media.MediaData
import app.player.PlayerManager
import app.player.waitFor
import app.player.writeMp3
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import player.TimeBarScrubListener

@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: the player's statics stay apart from the screens that other tests launched.
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(application = Application::class)
class PlayerControlViewTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Assigned in the test body; release() reads it after each test.
     */
    private lateinit var view: PlayerControlView

    @After
    fun release() = view.playerManager.release()

    @Test
    fun miniPlayerFollowsTheBackgroundPlayer() {
        // Inflated with the AppTheme wrapper so the layout's themed attributes resolve; with no
        // parent, root is the layout's top view, whose visibility is checked later.
        val root = LayoutInflater.from(ContextThemeWrapper(context, R.style.AppTheme)).inflate(R.layout.mini_player, null)
        view = root.findViewById<PlayerView>(R.id.playerView)!!.parent as PlayerControlView
        val player = view.playerManager as PlayerManager
        val text = { id: Int -> root.findViewById<TextView>(id)!!.text.toString() }

        player.setPlayWhenReady(true)
        // Play-when-ready is set before the queue so the item starts once prepared; rebuild = true
        // makes this single file the whole queue.
        player.setQueue(listOf(MediaData(5, "song", Uri.fromFile(writeMp3(folder.newFile("song.mp3"), 75)), "audio/*")), rebuild = true)
        waitFor("the title and duration") { text(R.id.tvTitle) == "song" && text(R.id.tvDuration) == "01:14" }
        assertEquals(View.VISIBLE, root.visibility)
        // The PlayerView must be attached to the same ExoPlayer instance the manager owns.
        assertSame(player.exoPlayer, root.findViewById<PlayerView>(R.id.playerView)!!.player)

        // Position ticks show the position, except while the user scrubs.
        player.seekToWindow(0, 2500L, false)
        // 2500 ms reads as 00:02, so the label shows whole seconds with the fraction dropped.
        waitFor("a position tick", clock = false) { text(R.id.tvProgress) == "00:02" }
        // The listener is called directly, as the time bar would call it during a drag.
        val scrub = TimeBarScrubListener(view)
        val timeBar = root.findViewById<DefaultTimeBar>(R.id.exo_progress)!!
        scrub.onScrubStart(timeBar, 5000L)
        scrub.onScrubMove(timeBar, 5000L)
        // The scrub sits at 5000 ms (00:05) while the player jumps to 9500 ms, so a tick would now
        // report a different position.
        player.seekToWindow(0, 9500L, false)
        val ticks = System.currentTimeMillis() + 2500
        // Waits 2500 ms of real time for ticks to fire; the label must still read 00:05, so ticks
        // during a scrub leave it unchanged.
        waitFor("two ticks' time", clock = false) { System.currentTimeMillis() > ticks }
        assertEquals("00:05", text(R.id.tvProgress))
        // Ending the scrub lets ticks write again, and 9500 ms reads as 00:09.
        scrub.onScrubStop(timeBar, 9500L, false)
        waitFor("ticks again", clock = false) { text(R.id.tvProgress) == "00:09" }

        // Stop stops the player and hides the mini player.
        root.findViewById<View>(R.id.ibStop)!!.performClick()
        // Both checks run straight after the click without waiting, so stopping and hiding happen
        // synchronously.
        assertFalse(player.isPlaying())
        assertEquals(View.GONE, root.visibility)
    }
}
