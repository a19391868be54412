/*
 * Checks that MediaFileRepository, built on ScraperDeps, loads a Facebook watch link in a
 * RecordingWebView page and turns the URL the page answers with into one media file. The answered
 * URL carries efg, bytestart and byteend parameters, and only oh=1 survives, so both the
 * selector's replacements and the byte-range removal must apply.
 */
package app.social.service

import app.media.extract.ScraperDeps
import app.scrape.RecordingWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class MediaFileRepositoryTest {
    private val graph = TestGraph()

    @After
    fun tearDown() = graph.server.stop()

    @Test
    fun aFacebookVideoComesWithTheSelectorsReplacementsAndWithoutItsByteRange() {
        graph.updateConfig()
        val media = MediaFileRepository(ScraperDeps(graph.context, graph.mainThread, graph.dataUtils))
            .getMediaFile("https://www.facebook.com/watch/?v=1").test()
        val page = graph.awaitPage(RecordingWebView.configured.size)
        page.answer("${graph.server.url}/m/v.mp4?efg=abc&bytestart=0&byteend=99&oh=1", "FINISHED_LOAD")
        graph.awaitValues(media, 1)
        page.answer("", "COMMIT_VISIBLE")
        assertEquals(listOf("${graph.server.url}/m/v.mp4?oh=1"), graph.await(media).values().map { it.mediaUrl })
    }
}
