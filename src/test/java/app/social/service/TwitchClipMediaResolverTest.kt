/*
 * TwitchClipMediaResolver, built on a MediaUrlResolver, loads the link in a RecordingWebView page.
 * Instead of answering with a URL, the test reports a master.m3u8 request through the page's
 * WebViewClient, and the resolver reads that playlist from the local server. Each variant becomes
 * one file, so three values are awaited before FINISHED_LOAD ends the page.
 */
package app.social.service

import app.media.extract.MediaUrlResolver
import app.scrape.RecordingWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class TwitchClipMediaResolverTest {
    private val graph = TestGraph()

    @After
    fun tearDown() = graph.server.stop()

    @Test
    fun aWatchedPlaylistThatThePageLoadsGivesOneFilePerVariant() {
        graph.updateConfig()
        val media = TwitchClipMediaResolver(MediaUrlResolver(graph.context, graph.mainThread, graph.dataUtils))
            .resolve("https://twitter.com/someone/status/1").test()
        val page = graph.awaitPage(RecordingWebView.configured.size)
        // onLoadResource is called by hand, as a loading page would report the playlist request.
        page.webViewClient.onLoadResource(page.view, "${graph.server.url}/twitch/master.m3u8")
        graph.awaitValues(media, 3)
        page.answer("", "FINISHED_LOAD")
        val files = graph.await(media).values()
        assertEquals(listOf("${graph.server.url}/twitch/chunked/index.m3u8", "${graph.server.url}/twitch/480p30/index.m3u8"),
            files.take(2).map { it.mediaUrl })
        // The audio-only variant has no resolution and is no video.
        assertEquals(listOf("1920x1080", "852x480", null), files.take(3).map { it.resolution })
        assertEquals(listOf(true, true, false), files.take(3).map { it.isVideo })
    }
}
