/*
 * Starts a WebView scrape of mediaUrl once the device is online. It passes in a
 * WebViewScrapeCallback that shares the caller's Refs, so found media and the final status reach
 * the given resultEmitter.
 */
package app.media.extract

import app.config.AppConfig2
import app.exception.NetworkException
import logging.Logger
import app.scrape.WebViewScrapper
import com.code.data.model.webview.WebViewResult
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import network.NetworkUtils

class WebViewScrapeTask(
    private val hub: TwitchScraperHub,
    private val scrapper: Ref.ObjectRef<WebViewScrapper?>,
    private val mediaUrl: String,
    private val parser: AppConfig2,
    private val videoInfo: Ref.ObjectRef<WebViewResult?>,
    private val foundResources: Ref.BooleanRef,
    private val notFoundUrl: Ref.ObjectRef<String?>,
    private val notFoundContent: Ref.BooleanRef
) : Lambda<Unit>(1), ((WebViewResult?, Throwable?, Boolean) -> Unit) -> Unit {
    override fun invoke(resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit) {
        Logger.logInfo("TwitchService try using webview")
        // When offline this throws before any scraper is created, and resultEmitter is not called.
        if (!NetworkUtils.isConnected(hub.context)) throw NetworkException("Network is not connected")
        // The scraper is stored in the shared Ref, so the caller keeps a handle to it after this
        // returns.
        scrapper.element = WebViewScrapper()
        scrapper.element?.scrape(
            hub.context,
            mediaUrl,
            parser,
            WebViewScrapeCallback(hub, videoInfo, parser, foundResources, resultEmitter, notFoundUrl, notFoundContent)
        )
    }
}
