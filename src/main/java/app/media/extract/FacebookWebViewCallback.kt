/*
 * Given a result emitter, it wraps it, the shared foundResources flag and deps in a
 * FallbackScrapeCallback, then starts the scrapper on deps.context, mediaUrl and parser.
 */
package app.media.extract

import app.config.AppConfig2
import app.scrape.WebViewScrapper
import com.code.data.model.webview.WebViewResult
import kotlin.jvm.internal.Ref

/**
 * Starts the Facebook scrape of [mediaUrl] and reports through FallbackScrapeCallback.
 */
class FacebookWebViewCallback(
    private val deps: ScraperDeps,
    private val scrapper: WebViewScrapper,
    private val mediaUrl: String,
    private val parser: AppConfig2,
    private val foundResources: Ref.BooleanRef,
) : ((WebViewResult?, Throwable?, Boolean) -> Unit) -> Unit {

    override fun invoke(resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit) {
        // Results reach the emitter only through that wrapper.
        scrapper.scrape(deps.context, mediaUrl, parser, FallbackScrapeCallback(foundResources, resultEmitter, deps))
    }
}
