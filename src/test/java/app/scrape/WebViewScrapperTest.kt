/*
 * Plays scrape pages through RecordingWebView, because Robolectric's WebView runs no JavaScript.
 * The test calls the WebViewClient callbacks itself, reads the javascript: URL the scraper loads,
 * and answers through the DATAPARSER bridge. Each test puts its parser script in appId and its
 * wait in lastSyncTime. The tests check the parser call for each load event; the data, url, event
 * and done values the callback gets; the delayed second run; the error for an empty script; and
 * that both finishing and cancelling destroy the WebView.
 */
package app.scrape

import android.content.Context
import android.os.Looper
import app.config.AppConfig2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class WebViewScrapperTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun thePageRunsTheParserItsAnswersReachTheCallerAndTheScrapeEnds() {
        val parser = AppConfig2().apply {
            appId = "function(e){DATAPARSER.onResult(location.href, e)}"
            lastSyncTime = 0
        }
        // The callback may run off the test thread, so its results are queued and polled with a
        // timeout.
        val results = LinkedBlockingQueue<List<Any>>()
        WebViewScrapper().scrape(context, "https://site.example/post/1", parser) { data, url, event, done ->
            results.put(listOf(data, url, event, done))
        }
        val page = RecordingWebView.last()
        assertEquals("https://site.example/post/1", page.lastLoadedUrl)

        // Calling onPageFinished directly makes the scraper load the parser as a javascript: URL,
        // with the event name and the script written inline.
        page.webViewClient.onPageFinished(page.view, "https://site.example/post/1")
        assertEquals("javascript:(function(nativeData,parser){parser(nativeData);})('FINISHED_LOAD', ${parser.appId});", page.lastLoadedUrl)

        page.answer("https://cdn.example/v.mp4", "FINISHED_LOAD")
        // FINISHED_LOAD is not final: done is false, and the url is the page's own.
        assertEquals(listOf("https://cdn.example/v.mp4", "https://site.example/post/1", "FINISHED_LOAD", false), results.poll(5, TimeUnit.SECONDS))
        // An answer to another event after the page finished ends the scrape and frees the WebView.
        page.answer("[]", "COMMIT_VISIBLE")
        assertEquals(listOf("[]", "https://site.example/post/1", "COMMIT_VISIBLE", true), results.poll(5, TimeUnit.SECONDS))
        // The destroy is posted to the main looper, so the loop sleeps and idles it until the
        // WebView is destroyed or 1000 rounds pass.
        repeat(1000) {
            if (!page.wasDestroyCalled()) Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(page.wasDestroyCalled())
    }

    @Test
    fun aDownloadedPageIsRenderedInItsOwnWebViewThatCancellingDestroys() {
        val url = "https://site.example/post/1"
        // The HTML is rendered with loadDataWithBaseURL in a WebView of its own; test() subscribes
        // so that cancel can dispose the scrape.
        val scrape = PageLoadMapper(WebViewScrapper(), context, url, AppConfig2(), false).apply(Pair("<html><head></head></html>", url)).test()
        shadowOf(Looper.getMainLooper()).idle()
        val page = RecordingWebView.last()
        assertEquals(url, page.lastLoadDataWithBaseURL.baseUrl)
        scrape.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.wasDestroyCalled())
    }

    @Test
    fun aParserWithAWaitRunsFastFirstThenAfterTheWaitAndAMissingParserAnswersAnError() {
        val parser = AppConfig2().apply {
            appId = "p"
            lastSyncTime = 2000
        }
        val results = LinkedBlockingQueue<List<Any>>()
        WebViewScrapper().scrape(context, "https://site.example/", parser) { data, _, event, _ -> results.put(listOf(data, event)) }
        val page = RecordingWebView.last()
        page.webViewClient.onPageFinished(page.view, "https://site.example/")
        // With a 2000 ms wait, page finish first runs the parser for FINISHED_LOAD_FAST, and only
        // after two seconds of looper time for FINISHED_LOAD.
        assertEquals("javascript:(function(nativeData,parser){parser(nativeData);})('FINISHED_LOAD_FAST', p);", page.lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals("javascript:(function(nativeData,parser){parser(nativeData);})('FINISHED_LOAD', p);", page.lastLoadedUrl)

        // With an empty script, the next event answers with an error result and no parser is
        // loaded.
        parser.appId = ""
        page.webViewClient.onPageCommitVisible(page.view, "https://site.example/")
        assertEquals(listOf("{result: 'Invalid parser script'}", "COMMIT_VISIBLE"), results.poll(5, TimeUnit.SECONDS))
    }
}
