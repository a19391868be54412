/*
 * Drives PlayerManager under Robolectric with short silent MP3s from writeMp3, and lets the looper
 * clock run through waitFor until playback reaches the state each test expects. Each player a test
 * makes is added to players, so the @After hook releases it even when an assertion fails partway.
 * One test follows the app's call order for opening a downloaded audio file and checks the
 * foreground service, its notification and its wake lock. Another covers the start item, the
 * volume fade, the repeat cycle, stop and seek. A third serves a file from a local MockWebServer
 * to check the User-Agent sent to HTTP sources.
 */
package app.player

import android.app.Application
import android.app.Notification
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import app.media.MediaData
import com.code.app.mediaplayer.AudioPlayerService
import com.google.android.exoplayer2.Player
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerManagerTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Holds both getController and createPlayer results, so that release() frees every player a
     * test made.
     */
    private val players = ArrayList<PlaybackController>()

    @After
    fun release() = players.forEach { it.release() }

    @Test
    fun downloadedAudioPlaysInTheBackgroundWithItsNotificationAndService() {
        val file = writeMp3(folder.newFile("song.mp3"), 60)
        shadowOf(context).clearStartedServices() // the app's start binds the download service
        val player = PlayerConfig.getController(context).also { players += it } as PlayerManager
        // The calls of the download list when an audio download is opened.
        player.play()
        player.prepare()
        player.setPlayWhenReady(true)
        player.setCustomActionCallback(context.getString(R.string.notification_channel_id_player), null)
        player.skipToPrevious()
        player.setQueue(listOf(MediaData(id = 7, title = "song", url = Uri.fromFile(file), mime = "audio/*", thumb = file.path)), rebuild = true)
        // Both conditions are polled together because the notification can appear some looper
        // steps after playback starts; waitFor gives up after 20 seconds of wall time.
        waitFor("playback and its notification") { player.isPlaying() && AudioPlayerService.notification != null }

        // The same id has to show up here and again below in the foreground call of the started
        // service, so the notification in the service is the one the player posted.
        assertEquals(1876, AudioPlayerService.notificationId)
        assertEquals("song", AudioPlayerService.notification!!.extras.getCharSequence(NotificationCompat.EXTRA_TITLE))
        // The started-services list was cleared before the player was made, so the next entry is
        // the service that playback started.
        val started = shadowOf(player.context as Application).nextStartedService
        assertEquals(AudioPlayerService::class.java.name, started.component!!.className)
        // Robolectric only records the start intent, so the test builds the service from that
        // intent and runs create and onStartCommand itself.
        val service = Robolectric.buildService(AudioPlayerService::class.java, started).create().startCommand(0, 1)
        assertEquals(1876, shadowOf(service.get()).lastForegroundNotificationId)
        // Takes the most recently made wake lock as the service's own.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)

        // Pausing lets the service give up its wake lock.
        player.pause()
        // The release is polled with the clock running, not asserted right after pause.
        waitFor("the wake lock's release") { !wakeLock.isHeld }
        // Ends the hand-built service; the player itself is freed by the @After hook.
        service.destroy()
    }

    @Test
    fun queueSeeksRepeatsFadesAndStops() {
        val a = writeMp3(folder.newFile("a.mp3"), 30)
        val b = writeMp3(folder.newFile("b.mp3"), 30)
        val player = PlayerConfig.factory.createPlayer(context).also { players += it } as PlayerManager
        val tracks = ArrayList<Int>()
        val states = ArrayList<PlaybackController.PlaybackState>()
        // The tracks and states lists keep every callback in the order it came.
        player.addListener(object : NoOpPlaybackListener() {
            override fun onTrackChanged(index: Int) { tracks += index }
            override fun onStateChanged(state: PlaybackController.PlaybackState) { states += state }
        })
        player.setPlayWhenReady(true)
        // startItem = 1 starts on b, so the first reported track index has to be 1, not 0.
        player.setQueue(listOf(MediaData(1, "a", Uri.fromFile(a), "audio/*"), MediaData(2, "b", Uri.fromFile(b), "audio/*")), startItem = 1)
        waitFor("the second item playing") { player.isPlaying() && tracks.lastOrNull() == 1 }
        assertEquals("b", player.getItem(player.getCurrentIndex())!!.title)

        var faded = false
        // The exo player's volume is checked only after the onFadeEnd flag is set, so it reads the
        // fade's final value of 0.25.
        player.setVolumeFade(0.25f, onFadeEnd = { faded = true })
        waitFor("the fade") { faded }
        assertEquals(0.25f, player.exoPlayer!!.volume)

        // Two toggles in a row give REPEAT_MODE_ONE and then REPEAT_MODE_ALL, which pins down the
        // order of the cycle.
        player.toggleRepeat()
        assertEquals(Player.REPEAT_MODE_ONE, player.exoPlayer!!.repeatMode)
        player.toggleRepeat()
        assertEquals(Player.REPEAT_MODE_ALL, player.exoPlayer!!.repeatMode)

        // The last listener state is checked for IDLE, which tells a stop apart from a pause.
        player.stop()
        waitFor("the stop") { states.last() == PlaybackController.PlaybackState.IDLE }
        // After the stop, seeking to item 0 at 1000 ms has to bring playback back; the position
        // check uses >= because the clock keeps running during waitFor.
        player.seekToWindow(0, 1000L, true)
        waitFor("playback again from the first item") { player.isPlaying() && player.getCurrentIndex() == 0 }
        assertTrue(player.getCurrentPosition() >= 1000L)
    }

    @Test
    fun httpSourcesCarryTheAppsHeaders() {
        // Binds to loopback on port 0 (any free port), so no outside network is used; the finally
        // block shuts the server down whatever happens.
        val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        try {
            // The body is a 5-second silent MP3, enough for the player to make its request.
            server.enqueue(MockResponse().setBody(Buffer().write(writeMp3(folder.newFile("s.mp3"), 5).readBytes())))
            val player = PlayerConfig.factory.createPlayer(context).also { players += it } as PlayerManager
            player.setQueue(listOf(MediaData(3, "stream", Uri.parse(server.url("/s.mp3").toString()), "audio/*")))
            // takeRequest waits up to ten seconds and returns null on timeout, which the !! turns
            // into a test failure.
            val request = server.takeRequest(10, TimeUnit.SECONDS)!!
            // The header the server got must equal what getRequestHeaders reports and must hold
            // the device model.
            assertEquals(player.getRequestHeaders()["User-Agent"], request.getHeader("User-Agent"))
            assertTrue(request.getHeader("User-Agent")!!.contains(Build.MODEL))
        } finally {
            server.shutdown()
        }
    }
}
