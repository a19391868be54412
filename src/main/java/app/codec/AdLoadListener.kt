package app.codec

import app.admob.NativeAdProvider
import app.media.WebViewResultMapper
import app.media.extract.ScrapeDeps
import app.media2.decodeSelectorFields
import app.scrape.WebViewScrapper
import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.AppConfig
import com.google.android.gms.ads.nativead.NativeAd
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Function
import logging.Logger

/**
 * A callback shared by several callers; [kind] picks what [target] is and which one runs.
 * Kind 1: a native ad loaded for a [NativeAdProvider] joins the end of its cache. Kind 9 emits the
 * value of a `() -> T`, 5 decodes the selectors of a fetched config (target: the ScrapeDeps), 6 maps
 * a WebViewResult to a MediaFile (target: the WebViewResultMapper), 8 stops a WebViewScrapper when
 * the stream is cancelled.
 */
class AdLoadListener(val target: Any, val kind: Int) : NativeAd.OnNativeAdLoadedListener,
    FlowableOnSubscribe<Any?>, Function<Any?, Any?>, Action {

    override fun onNativeAdLoaded(ad: NativeAd) {
        (target as NativeAdProvider).ads.add(ad)
    }

    override fun subscribe(emitter: FlowableEmitter<Any?>) {
        @Suppress("UNCHECKED_CAST")
        val supplier = target as () -> Any?
        try {
            val value = supplier()
            if (!emitter.isCancelled) {
                emitter.onNext(value)
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            emitter.tryOnError(e)
        }
    }

    override fun apply(input: Any?): Any? = when (kind) {
        5 -> (input as AppConfig).also { config ->
            val dataUtils = (target as ScrapeDeps).dataUtils
            listOf(config.ins, config.fbs, config.tiks, config.pis, config.tws, config.twchs, config.rits,
                config.tbls, config.bya, config.nimtv, config.oml).forEach { decodeSelectorFields(dataUtils, it) }
        }
        else -> (target as WebViewResultMapper).map(input as WebViewResult)
    }

    override fun run() {
        Logger.debug("WebViewScrapper cancelled with its stream")
        (target as WebViewScrapper).cancel()
    }
}
