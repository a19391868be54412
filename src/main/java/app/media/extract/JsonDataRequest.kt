package app.media.extract

import app.config.AppConfig2
import app.scrape.WebViewScrapper
import io.reactivex.rxjava3.core.Flowable
import kotlin.jvm.internal.Ref

/**
 * The Pinterest JSON route: downloads the pin page and runs the JSON parser on it in desktop mode;
 * the scrapper is kept in [scrapper] so that a cancel stops it.
 */
class JsonDataRequest(
    private val contentParser: AppConfig2,
    private val scrapper: Ref.ObjectRef<WebViewScrapper?>,
    private val service: PinterestService,
    private val mediaUrl: String,
) {
    operator fun invoke(): Flowable<Pair<String, String>> {
        val pageScrapper = WebViewScrapper(contentParser.pendingEvents)
        scrapper.element = pageScrapper
        return pageScrapper.downloadAndScrape(service.context, service.okHttpClient, mediaUrl, contentParser, true)
    }
}
