/*
 * A callable that, once it is given a result emitter, starts a web view scrape of mediaUrl with
 * the parser. Each scrape report goes to a WebViewScrapeCallback2, which shares the foundResources
 * ref and the resolver and forwards media to the same emitter. Without network it throws instead
 * of scraping.
 */
package app.media.extract

import com.code.data.model.webview.WebViewResult
import app.exception.NetworkException
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import network.NetworkUtils
import app.config.AppConfig2 as MediaParser
import app.scrape.WebViewScrapper
import timber.log.Timber

internal class WebViewScrapeAction(
  private val resolver: MediaUrlResolver,
  private val scrapper: WebViewScrapper,
  private val mediaUrl: String,
  private val parser: MediaParser,
  private val foundResources: Ref.BooleanRef,
) : Lambda<Unit>(1),
  Function1<(WebViewResult?, Throwable?, Boolean) -> Unit, Unit> {

  override operator fun invoke(resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit) {
    Timber.d("Twitter try using webview")
    if (NetworkUtils.isConnected(resolver.context)) {
      scrapper.scrape(
        resolver.context,
        mediaUrl,
        parser,
        WebViewScrapeCallback2(
          foundResources,
          resolver,
          resultEmitter,
        ),
      )
    } else {
      // In this case the emitter is never called, and the caller only sees the thrown exception.
      throw NetworkException("Network is not connected")
    }
  }
}
