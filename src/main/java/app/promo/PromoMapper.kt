package app.promo

import app.codec.ResultCombiner
import app.codec.ResultMapper
import app.codec.UrlResultHandlerHolder
import app.config.AppConfig2
import app.emitter.ScrapeCallbackAdapter
import app.media.extract.PlaybackResultHandler
import app.media.extract.TwitchScraperHub
import app.media.extract.WebViewScrapeTask
import app.scrape.WebViewScrapper
import com.code.data.model.twitch.TwitchVideo
import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref

/**
 * The Twitch step after the Helix call: scrapes [mediaUrl] in a WebView for its playlist, maps each
 * result to a MediaFile and completes it with the video data (PlaybackResultHandler kind 1).
 * [kind] is the id under which the callers create it.
 */
class PromoMapper(
    private val mediaUrl: String,
    private val hub: TwitchScraperHub,
    private val parser: AppConfig2,
    val kind: Int,
) : Function<List<TwitchVideo>, Flowable<MediaFile>> {

    override fun apply(videoData: List<TwitchVideo>): Flowable<MediaFile> {
        val scrapper = Ref.ObjectRef<WebViewScrapper?>()
        val task = WebViewScrapeTask(hub, scrapper, mediaUrl, parser, Ref.ObjectRef(), Ref.BooleanRef(), Ref.ObjectRef(), Ref.BooleanRef())
        return Flowable.create(ScrapeCallbackAdapter<WebViewResult>(task, 8), BackpressureStrategy.LATEST)
            .map { hub.webViewResultMapper.map(it) }
            .map(PlaybackResultHandler(videoData, mediaUrl, hub, parser, 1) as Function<MediaFile, MediaFile>)
            .doOnCancel(UrlResultHandlerHolder(scrapper, 7))
            .subscribeOn(hub.postExecutionThread.scheduler)
            .retryWhen { errors -> errors.zipWith(ResultCombiner.attempts(), ResultCombiner).flatMap(ResultMapper) }
    }
}
