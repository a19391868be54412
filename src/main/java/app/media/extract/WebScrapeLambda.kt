/*
 * Starts a web view scrape of mediaUrl with a scrapper that already exists, and routes its
 * callbacks through a SocialServiceCallback. That callback receives the dependencies, the parser,
 * the shared videoInfo reference, the foundResources flag and the caller's resultEmitter. Unlike
 * PinterestService's web view task, this one checks no connectivity and creates no scrapper.
 */
package app.media.extract

import app.config.AppConfig2
import app.scrape.WebViewScrapper
import com.code.data.model.webview.WebViewResult
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicBoolean

internal class WebScrapeLambda(
    private val scrapper: WebViewScrapper,
    private val owner: PinterestDependencies,
    private val mediaUrl: String,
    private val parser: AppConfig2,
    private val videoInfo: Ref.ObjectRef<WebViewResult?>,
    private val foundResources: AtomicBoolean,
) : Lambda<Unit>(1), ((WebViewResult?, Throwable?, Boolean) -> Unit) -> Unit {

    override fun invoke(resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit) {
        val context = owner.context
        scrapper.scrape(context, mediaUrl, parser, SocialServiceCallback(owner, mediaUrl, parser, videoInfo, foundResources, resultEmitter))
    }
}
