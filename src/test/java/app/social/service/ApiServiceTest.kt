/*
 * Runs ApiService over the resolver that PinterestServiceFactory builds from TestGraph's context,
 * HTTP client, preferences, schedulers and local server. RecordingWebView keeps each WebView the
 * resolver sets up, so the test takes the next one with awaitPage and answers its parser events in
 * turn. It then waits for the RxJava results with awaitValues and await. One test follows the JSON
 * route from a short link. The other removes the JSON parser and follows the WebView retries
 * through to the downloaded-page fallback.
 */
package app.social.service

import app.download.provider.AppConfigHolder
import app.media.PinterestMediaMapper
import app.media.WebViewResultMapper
import app.media.extract.PinterestService
import app.media.extract.PinterestServiceFactory
import javax.inject.Provider
import app.reporting.ErrorReport
import app.scrape.RecordingWebView
import com.google.gson.Gson
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class ApiServiceTest {
    private val graph = TestGraph()
    private val url = graph.server.url
    /**
     * Each dependency is a provider over the graph's objects; error reports are dropped, and the
     * result of get() is cast to PinterestService.
     */
    private val service = ApiService(PinterestServiceFactory(Provider { graph.context }, Provider { Gson() }, Provider { graph.client },
        Provider { PinterestMediaMapper(graph.preferences) }, Provider { WebViewResultMapper() }, Provider { Schedulers.io() },
        Provider { graph.mainThread }, Provider { graph.dataUtils }, Provider<ErrorReport> {
            object : ErrorReport {
                override fun report(e: Throwable) = Unit
            }
        }).get() as PinterestService)

    /**
     * Stops the graph's server after each test.
     */
    @After
    fun tearDown() = graph.server.stop()

    /**
     * Builds an image entry whose original URL points at the local server.
     */
    private fun image(name: String) = """{"orig": {"url": "$url/m/$name", "width": 600, "height": 400}}"""

    @Test
    fun aShortLinkLeadsToThePinWhoseJsonGivesTheCarouselItemsOnceEach() {
        graph.updateConfig()
        val media = service.resolve("$url/pin.it/abc").test()
        // The JSON route downloads the pin page and runs the JSON parser on it.
        val page = graph.awaitPage(RecordingWebView.configured.size)
        val slot = """{"id": "s1", "images": ${image("a.jpg")}}"""
        // Slot s1 appears twice and shares a.jpg with the pin, yet the children come out as a.jpg
        // and b.jpg, once each.
        page.answer("""{"pins": {"123": {"id": "123", "grid_title": "my.pin", "images": ${image("a.jpg")},
            "carousel_data": {"carousel_slots": [$slot, $slot, {"id": "s2", "images": ${image("b.jpg")}}]}}}}""", "DOM_LOADED")
        // The parser's result is taken in before the page reports that it finished loading.
        graph.awaitValues(media, 1)
        page.answer("", "FINISHED_LOAD")
        val pin = graph.await(media).values().single()
        // The grid_title my.pin comes back as the title my pin.
        assertEquals("my pin", pin.title)
        assertEquals(listOf("$url/m/a.jpg", "$url/m/b.jpg"), pin.children!!.map { it.thumbUrl })
    }

    @Test
    fun withoutAJsonParserThePinPageIsScrapedAndAfterItsRetriesTheDownloadedPageIsTried() {
        graph.updateConfig()
        // With wsJn cleared the selector has no JSON parser, so the pin page is scraped in the
        // WebView.
        AppConfigHolder.config.pinterestSelector!!.wsJn = null
        val media = service.resolve("$url/pinterest.com/pin/123/").test()
        // Three tries of the page in the WebView find nothing.
        repeat(3) {
            val page = graph.awaitPage(RecordingWebView.configured.size)
            assertEquals("$url/pinterest.com/pin/123/", page.lastLoadedUrl)
            page.answer("", "FINISHED_LOAD")
            page.answer("", "COMMIT_VISIBLE")
        }
        // Then the page is downloaded and parsed; the selector's replacement applies to the result.
        val downloaded = graph.awaitPage(RecordingWebView.configured.size)
        downloaded.answer("$url/originals/v.mp4", "FINISHED_LOAD")
        graph.awaitValues(media, 1)
        downloaded.answer("", "COMMIT_VISIBLE")
        // The originals path of the result is rewritten to 736x by the selector's replacement.
        assertEquals(listOf("$url/736x/v.mp4"), graph.await(media).values().map { it.mediaUrl })
    }
}
