/*
 * ServiceFactory builds a TwitchScraperHub from the OAuth and video API providers on TestGraph's
 * client, and TwitchMediaResolver resolves a video link with it. The hub's cached token is set to
 * an expired one, so the resolve must renew it, and the page then answers with the master playlist
 * URL. The result is a single video with title, thumbnail, duration and live flag from the server.
 * It has one child per playlist variant, with an audio-only child last.
 */
package app.social.service

import app.di2.TwitchApiProvider
import app.di2.TwitchOAuthApiProvider
import app.flavor.TikTokFeatureCheck
import app.media.WebViewResultMapper
import app.media.extract.ServiceFactory
import app.media.extract.TwitchScraperHub
import app.media2.TwitchAuthApi
import app.media2.TwitchVideoApi
import app.scrape.RecordingWebView
import com.code.data.model.twitch.TwitchToken
import com.google.gson.Gson
import db.DelayedExecutor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class TwitchMediaResolverTest {
    private val graph = TestGraph()
    private val hub = ServiceFactory(Provider { graph.context }, Provider { graph.mainThread }, Provider { graph.dataUtils },
        Provider { WebViewResultMapper() },
        Provider { TwitchOAuthApiProvider(DelayedExecutor(), Provider { graph.client }, Provider { Gson() }).get() as TwitchAuthApi },
        Provider { TwitchApiProvider(DelayedExecutor(), Provider { graph.client }, Provider { Gson() }).get() as TwitchVideoApi },
        Provider { TikTokFeatureCheck() }).get() as TwitchScraperHub

    @After
    fun tearDown() = graph.server.stop()

    @Test
    fun aVideoGetsItsHelixDataItsPlaylistVariantsAndAnAudioOnlyChildLast() {
        graph.updateConfig()
        // A cached token that expired a minute ago is renewed before the calls.
        hub.twitchToken = TwitchToken().apply { expiresAt = System.currentTimeMillis() - 60_000 }
        val media = TwitchMediaResolver(hub).resolve("https://www.twitch.tv/videos/123").test()
        val page = graph.awaitPage(RecordingWebView.configured.size)
        page.answer("${graph.server.url}/twitch/master.m3u8", "FINISHED_LOAD")
        graph.awaitValues(media, 1)
        page.answer("", "COMMIT_VISIBLE")
        val video = graph.await(media).values().single()

        assertEquals("stream title", video.title)
        assertEquals("${graph.server.url}/m/360x240.jpg", video.thumbUrl)
        // 3723000 ms is 1 h 2 min 3 s, so the duration is held in milliseconds.
        assertEquals(3723000L, video.duration)
        assertTrue(video.isLiveStream)
        val children = video.children!!
        // These children carry variant names, where TwitchClipMediaResolverTest gets sizes such as
        // 1920x1080.
        assertEquals(listOf("1080p60", "480p30", "Audio only"), children.map { it.resolution })
        assertTrue(children.last().isAudio)
        assertTrue(children.last().title.endsWith(".m4a"))
        // The renewed token must last more than 3,000,000 ms, 50 minutes, from now, far past the
        // expired one.
        assertTrue(hub.twitchToken!!.expiresAt > System.currentTimeMillis() + 3_000_000)
    }
}
