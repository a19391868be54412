package app.player.holder

import android.app.Application
import android.view.ContextThemeWrapper
import androidx.core.net.toUri
import app.media.MediaData
import app.player.PlayerConfig
import app.player.PlayerManager
import app.player.PlayerViewBinder
import app.player.waitFor
import app.player.writeMp3
import com.google.android.exoplayer2.Player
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

/**
 * A gallery page as VideoViewHolder drives its own player (VideoViewHolder itself comes into the
 * build with the download screens).
 */
@RunWith(RobolectricTestRunner::class)
class GalleryPageTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var player: PlayerManager

    @After
    fun release() = player.release()

    @Test
    fun videoPageLoopsMutedPlaysWhenActiveAndRewindsWhenInactive() {
        val path = writeMp3(folder.newFile("clip.mp4"), 1).path
        val item = MediaItem.create(path, null)
        assertEquals(2 to "clip", item.type to item.title)

        val playerView = PlayerView(ContextThemeWrapper(context, R.style.AppTheme))
        // bind(): a one-item queue that loops, shown in the page's PlayerView, muted.
        player = PlayerConfig.factory.createPlayer(context) as PlayerManager
        player.prepare()
        player.setQueue(mutableListOf(MediaData(item.title.hashCode(), item.title, item.url.toUri(), item.mimeType)))
        player.setRepeatModeOne()
        player.addUiListener(PlayerViewBinder(playerView))
        player.seekToValidWindow()
        player.fadeOutVolume()
        assertSame(player.exoPlayer, playerView.player)
        assertFalse(player.isPlaying())

        // setActive(true): the page plays, and keeps playing past the clip's end.
        player.seekToPreviousWindow()
        waitFor("the muted clip playing past its end") {
            player.isPlaying() && player.exoPlayer!!.volume == 0f && loops(player)
        }

        // The fragment going inactive pauses every page; back active, the active page plays on.
        val group = LifecycleGroup()
        group.items += object : PlaybackLifecycle {
            override fun onPause() = player.pause()
            override fun onResume() {
                if (player.hasPlayablePlayer()) player.onPlayingResumed()
            }
        }
        group.onPause()
        assertFalse(player.isPlaying())
        group.onResume()
        waitFor("playing again") { player.isPlaying() }

        // setActive(false): paused and rewound.
        player.pause()
        player.seekToStart()
        assertEquals(0L, player.getCurrentPosition())
        assertEquals(Player.REPEAT_MODE_ONE, player.exoPlayer!!.repeatMode)
    }

    private var passedEnd = false

    /** True once the clip has been seen past its middle and then near its start again. */
    private fun loops(player: PlayerManager): Boolean {
        if (player.getCurrentPosition() > 600) passedEnd = true
        return passedEnd && player.getCurrentPosition() < 300
    }
}
