/*
 * Tests the ad host list and its use in the scraper's WebView. loadHosts reads the list, isAdUrl
 * matches the listed hosts and their subdomains, and the scraper's WebViewClient answers blocked
 * requests with an empty body. A local server then serves a list that downloadHosts stores in
 * filesDir, and an error answer must leave that file unchanged.
 */
package app.adblock

import android.content.Context
import app.config.AppConfig2
import app.scrape.RecordingWebView
import app.scrape.WebViewScrapper
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class AdBlockerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun listedAdHostsAndTheirSubdomainsGetAnEmptyAnswerInTheScraperUnlessTheSelectorAllowsAds() {
        // The asserts below need ads.example.com in the loaded list; cdn.ads.example.com matches
        // as a subdomain of it.
        AdBlocker.loadHosts(context)
        assertTrue(AdBlocker.isAdUrl("https://cdn.ads.example.com/a.js"))
        assertFalse(AdBlocker.isAdUrl("https://site.example/a.js"))
        // Text that does not parse as a URL is never reported as an ad.
        assertFalse(AdBlocker.isAdUrl("not a url"))

        val parser = AppConfig2()
        WebViewScrapper().scrape(context, "https://site.example/", parser) { _, _, _, _ -> }
        // The RecordingWebView shadow keeps the last WebView the scraper built, so the test can
        // call that WebView's client directly.
        val page = RecordingWebView.last()
        val answer = page.webViewClient.shouldInterceptRequest(page.view, "https://ads.example.com/a.js")
        // A blocked host gets a response with zero bytes, not null; a null from
        // shouldInterceptRequest would let the WebView load the request as usual.
        assertEquals(0, answer!!.data.available())
        assertNull(page.webViewClient.shouldInterceptRequest(page.view, "https://site.example/a.js"))
        parser.isDebug = true
        // With the parser's isDebug set, a navigation to an ad host is not overridden.
        assertFalse(page.webViewClient.shouldOverrideUrlLoading(page.view, "https://ads.example.com/"))
    }

    @Test
    fun theListIsDownloadedAndThenReadInsteadOfTheBundledOne() {
        val server = LocalServer(File("src/test/resources/server")).start()
        try {
            AdBlocker.downloadHosts(context)
        } finally {
            server.stop()
        }
        // The served list is written unchanged to this file in filesDir.
        assertEquals("ads.example.com\nbanners.example.org\n", File(context.filesDir, "pgl.yoyo.org.txt").readText())
        AdBlocker.loadHosts(context)
        assertNotNull(AdBlocker.blockedHosts.find { it == "banners.example.org" })

        // An error answer (here 404) leaves the stored list as it was.
        val failing = LocalServer(File(context.cacheDir, "empty")).start()
        try {
            AdBlocker.downloadHosts(context)
        } finally {
            failing.stop()
        }
        assertEquals("ads.example.com\nbanners.example.org\n", File(context.filesDir, "pgl.yoyo.org.txt").readText())
    }
}
