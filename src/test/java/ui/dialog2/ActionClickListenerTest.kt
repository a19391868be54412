package ui.dialog2

import android.app.Application
import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import app.media.MediaData
import app.player.PlayerManager
import app.player.waitFor
import app.player.writeMp3
import com.code.app.view.main.player.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActionClickListenerTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theMiniPlayersStopClickStopsPlaybackAndHidesThePlayer() {
        val root = LayoutInflater.from(ContextThemeWrapper(context, R.style.AppTheme)).inflate(R.layout.mini_player, null)
        val view = root.findViewById<PlayerView>(R.id.playerView)!!.parent as PlayerControlView
        val player = view.playerManager as PlayerManager
        player.setPlayWhenReady(true)
        player.setQueue(listOf(MediaData(5, "song", Uri.fromFile(writeMp3(folder.newFile("song.mp3"), 10)), "audio/*")), rebuild = true)
        waitFor("playback") { player.isPlaying() }

        ActionClickListener(view, 3).onClick(root)
        assertFalse(player.isPlaying())
        assertEquals(View.GONE, (view.parent as View).visibility)
        player.release()
    }
}
