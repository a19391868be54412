/*
 * Turns a media URL into a Flowable of MediaFile results by scraping the page in a WebView, driven
 * by settings from the stored ContentSelector or, when none is stored, a built-in one. resolve
 * decrypts and parses the selector's fields into a fresh AppConfig2. It gives that config's
 * pendingEvents list to a WebViewScrapper and the whole config to a WebViewScrapeAction. The
 * action runs inside a Flowable that keeps only the latest item under backpressure, so the
 * scrapper and config are shared by the mapping, cancel and retry stages of one resolve call.
 */
package app.social.service

import app.codec.AdLoadListener
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import com.google.gson.reflect.TypeToken
import app.config.AppConfig2
import resolver.MediaResolver
import app.media.extract.MediaUrlResolver
import app.media.extract.WebViewScrapeAction
import more.ConfigUpdater
import app.codec.ResultCombiner
import app.codec.ResultMapper
import app.emitter.ScrapeCallbackAdapter
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable as MediaSingle
import kotlin.jvm.internal.Ref.BooleanRef as HlsCacheDirs
import app.scrape.WebViewScrapper
import store.SelectorStore

class TwitchClipMediaResolver(val dataStore: MediaUrlResolver) :
    MediaResolver {
    override fun resolve(mediaUrl: String): MediaSingle<MediaFile> {
        // With nothing stored, a default selector is built in place: empty parser, web selector
        // and custom view, a preset encrypted wrapper, ads disabled and the UAPC flag on.
        val contentSelector = SelectorStore.instance.loadSelector() ?: ContentSelector().apply {
            parser = ""
            webSelector = ""
            wrapper = "9T/g4v26hKGTdJHzqjlAJg=="
            customView = ""
            disableAds()
            isUseUAPC = true
        }
        val mappedConfig = run {
            val config = AppConfig2()
            EncryptUtils.decryptDefault(contentSelector.parser)
            config.token = EncryptUtils.decryptDefault(contentSelector.webSelector)
            // The decrypted wrapper text is read as a JSON list of strings, and a null parse
            // becomes an empty list, so the scrapper below always gets a list.
            config.pendingEvents = EncryptUtils.decryptDefault(contentSelector.wrapper).let { encrypted ->
                dataStore.dataUtils.fromJson(
                    encrypted,
                    object : TypeToken<List<String>>() {}.type
                )
                    ?: ArrayList()
            }
            // Same pattern for customView, read as a string-to-string map, with an empty map when
            // the parse gives null.
            config.tokenExpiry = EncryptUtils.decryptDefault(contentSelector.customView).let { encrypted ->
                dataStore.dataUtils.fromJson(
                    encrypted,
                    object : TypeToken<HashMap<String, String>>() {}.type
                )
                    ?: HashMap()
            }
            // These remaining settings are copied from the selector unchanged; no defaults are
            // applied to a missing delay here.
            config.remoteFlagEnabled = contentSelector.isUseUAPC
            config.isDebug = contentSelector.isAllowAds
            config.lastSyncTime = contentSelector.wsDelay

            config.sessionStart = contentSelector.wsJnDelay

            config.consentGranted = contentSelector.videoAutoPlayOption
            config
        }
        val scrapper = WebViewScrapper(mappedConfig.pendingEvents)
        // A new flag holder is made on every resolve call and handed only to this scrape action,
        // so separate calls never share it.
        val dataInFile = HlsCacheDirs()
        val scrapeAction = WebViewScrapeAction(
            dataStore,
            scrapper,
            mediaUrl,
            mappedConfig,
            dataInFile
        )
        // The scrape results are mapped by ConfigUpdater, a cancel stops the scrapper, the chain is
        // subscribed on the postExecutionThread scheduler, and failures are retried.
        return MediaSingle.create(ScrapeCallbackAdapter(scrapeAction, 8), BackpressureStrategy.LATEST)
            .map(ConfigUpdater(dataStore, mappedConfig, 1))
            .doOnCancel(AdLoadListener(scrapper, 8))
            .subscribeOn(dataStore.postExecutionThread.scheduler)
            .retryWhen { it.zipWith(ResultCombiner.attempts(), ResultCombiner).flatMap(ResultMapper) }
    }
}
