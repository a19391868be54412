package app.media3

import android.app.Activity
import android.content.Context
import android.widget.Toast
import app.config.AppConfig2
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import manifest.ManifestRestrictedException
import network.PlaylistFetchException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class ActivityUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    @After
    fun stop() = server.shutdown()

    @Test
    fun mp4GivesOneVideoResultWithTheReplacementsApplied() {
        // The key is a regular expression and the value its replacement, so clip_low.mp4 becomes
        // clip_high.mp4 in the URL. The title still comes from the URL as given.
        val config = AppConfig2().apply { stringSettings["_low\\.mp4$"] = "_high.mp4" }
        val result = ActivityUtils.resolveMedia(context, "https://cdn.example/v/clip_low.mp4", null, config)
        assertTrue(result.isVideo)
        assertEquals("https://cdn.example/v/clip_high.mp4", result.url)
        assertEquals("clip_low.mp4", result.title)
        assertNull(result.error)
    }

    @Test
    fun masterPlaylistGivesItsVariantsWithTheirAudio() {
        // The I-frame stream line is not a variant, so only two children come back. Relative URIs
        // for the first variant and its audio resolve against /live/ of the master URL, while the
        // absolute second URL is kept as is.
        server.enqueue(MockResponse().setBody("""
            #EXTM3U
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="English",URI="audio/en.m3u8"
            #EXT-X-STREAM-INF:BANDWIDTH=2560000,RESOLUTION=1280x720,FRAME-RATE=29.970,AUDIO="aud"
            hi/index.m3u8
            #EXT-X-I-FRAME-STREAM-INF:BANDWIDTH=90000,URI="iframes.m3u8"
            #EXT-X-STREAM-INF:RESOLUTION=640x360,BANDWIDTH=640000
            https://other.example/lo.m3u8
        """.trimIndent()))
        val url = server.url("/live/master.m3u8").toString()
        val master = ActivityUtils.resolveMedia(context, url, null, AppConfig2())
        assertTrue(master.isMasterPlaylist)
        assertEquals("master.mp4", master.title)
        val (hi, lo) = master.children!!
        // RESOLUTION 1280x720 with FRAME-RATE 29.970 gives the label 720p30 and a height of 720.
        assertEquals("720p30", hi.resolution)
        assertEquals(2560000L, hi.bandwidth)
        assertEquals(720, hi.height)
        assertEquals(server.url("/live/hi/index.m3u8").toString(), hi.url)
        assertEquals(server.url("/live/audio/en.m3u8").toString(), hi.audioUrl)
        assertEquals(false, hi.noSeparateAudio)
        // The last attribute of a line keeps its last digit.
        assertEquals(640000L, lo.bandwidth)
        assertEquals(640 to 360, lo.width to lo.height)
        assertEquals("https://other.example/lo.m3u8", lo.url)
        // The second variant names no AUDIO group, so it is marked as having no separate audio.
        // The first names group aud, which has a URI.
        assertTrue(lo.noSeparateAudio)
        assertEquals(2, master.children!!.size)
        // The playlist fetch sends the user_agent_string_pc resource as its User-Agent.
        assertEquals(context.getString(R.string.user_agent_string_pc), server.takeRequest().getHeader("User-Agent"))
        // The peak BANDWIDTH beside AVERAGE-BANDWIDTH, a path from the host root, an audio group without URI.
        server.enqueue(MockResponse().setBody("""
            #EXTM3U
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="Main"
            #EXT-X-STREAM-INF:BANDWIDTH=2560000,AVERAGE-BANDWIDTH=2000000,RESOLUTION=1280x720,AUDIO="aud"
            /other/hi.m3u8
        """.trimIndent()))
        val main = ActivityUtils.resolveMedia(context, url, null, AppConfig2()).children!!.single()
        // Expected are 2560000 rather than 2000000, a URL from the server root rather than /live/,
        // no audio URL, and noSeparateAudio set.
        assertEquals(listOf(2560000L, server.url("/other/hi.m3u8").toString(), null, true),
            listOf(main.bandwidth, main.url, main.audioUrl, main.noSeparateAudio))
    }

    @Test
    fun forbiddenPlaylistsEndInAnErrorResult() {
        // Three responses serve three calls in order. A 403 whose body is manifest_restricted maps
        // to ManifestRestrictedException. Any other 403 maps to PlaylistFetchException. The last
        // is a plain 200 media playlist.
        server.enqueue(MockResponse().setResponseCode(403).setBody("manifest_restricted"))
        server.enqueue(MockResponse().setResponseCode(403).setBody("no"))
        server.enqueue(MockResponse().setBody("#EXTM3U\n#EXTINF:4.0,\nseg0.ts"))
        val url = server.url("/p.m3u8").toString()
        val restricted = ActivityUtils.resolveMedia(context, url, null, AppConfig2())
        assertTrue(restricted.error is ManifestRestrictedException)
        assertTrue(ActivityUtils.resolveMedia(context, url, null, AppConfig2()).error is PlaylistFetchException)
        // A media playlist is no master: the error result carries no exception.
        val media = ActivityUtils.resolveMedia(context, url, null, AppConfig2())
        assertNull(media.error)
        assertEquals(url, media.url)
    }

    @Test
    fun toastsShowOnlyWhileTheActivityLives() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityUtils.showToast(activity, "saved")
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        // After finish() the activity is finishing, so the second toast must be skipped, leaving
        // the count at one.
        activity.finish()
        ActivityUtils.showToast(activity, R.string.app_name, Toast.LENGTH_SHORT)
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
