/*
 * Resolves a social media URL to a MediaFile by web view scraping only. It picks a selector for
 * the URL from the app config, or builds a fallback from the service defaults. It then decrypts
 * and parses the selector fields into an AppConfig2 and runs a WebScrapeLambda as a Flowable
 * source. The WebViewResult is mapped to a MediaFile with ResultConverter, and the whole chain is
 * retried on error.
 */
package app.social.service

import app.codec.AdLoadListener
import app.codec.ResultCombiner
import app.codec.ResultMapper
import app.emitter.ScrapeCallbackAdapter
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.functions.Function
import app.media.extract.ResultConverter
import com.code.data.model.webview.WebViewResult
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import com.google.gson.reflect.TypeToken
import app.config.AppConfig2
import app.exception.NetworkException
import app.media.extract.PinterestDependencies
import app.media.extract.WebScrapeLambda
import logging.Logger
import app.media2.selectorForUrl
import network.NetworkUtils
import app.download.provider.AppConfigHolder
import io.reactivex.rxjava3.core.Flowable as MediaSingle
import resolver.MediaResolver
import kotlin.jvm.internal.Ref.ObjectRef as ResultSubject
import app.scrape.WebViewScrapper
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

class SocialService(private val dataStore: PinterestDependencies) : MediaResolver {

    override fun resolve(mediaUrl: String): MediaSingle<MediaFile> {
        // Falls back to a default selector when none matches the URL
        val selector = selectorForUrl(dataStore.context, AppConfigHolder.config, mediaUrl) ?: ContentSelector().apply {
            dataStore.service.defaultParser()
            parser = ""
            webSelector = dataStore.service.defaultWebSelector()
            dataStore.service.defaultWsJn()
            wsJn = ""
            wrapper = dataStore.service.defaultWrapper()
            disableAds()
            useUAPC = true
        }

        val wsConfig = AppConfig2().apply {
            EncryptUtils.decryptDefault(selector.parser)
            appId = EncryptUtils.decryptDefault(selector.webSelector)
            userId = EncryptUtils.decrypt(selector.wsJn?.takeIf { it.isNotEmpty() } ?: "".also { dataStore.service.defaultWsJn() }, null, null)
            blockList = selector.blockList
            failedEvents = selector.blockListJn
            // errorLinks, wrapper and customView are each decrypted and parsed from JSON, and a
            // null result becomes an empty collection.
            allowedIds = dataStore.dataUtils.fromJson(EncryptUtils.decryptDefault(selector.errorLinks), object : TypeToken<List<String>>() {}.type) as List<String>? ?: ArrayList()
            pendingEvents = dataStore.dataUtils.fromJson(EncryptUtils.decryptDefault(selector.wrapper), object : TypeToken<List<String>>() {}.type) as ArrayList<String>? ?: ArrayList()
            stringSettings = dataStore.dataUtils.fromJson(EncryptUtils.decryptDefault(selector.customView), object : TypeToken<HashMap<String, String>>() {}.type) as HashMap<String, String>? ?: HashMap()
            // customViewExtra is optional. When it is null, nestedSettings is an empty map; when
            // it is present, it is decrypted and parsed as a map of string maps.
            nestedSettings = selector.customViewExtra?.let {
                dataStore.dataUtils.fromJson(EncryptUtils.decrypt(it, null, null), object : TypeToken<HashMap<String, HashMap<String, String>>>() {}.type) as HashMap<String, HashMap<String, String>>?
            } ?: HashMap()
            analyticsEnabled = selector.useWSPE
            crashReportsEnabled = selector.useWSJNPE
            // Without configured exceptions, the two entries shown are used.
            blockedIds = selector.jnPatternExceptions ?: listOf("cv", "pf")
            remoteFlagEnabled = selector.useUAPC
            isDebug = selector.allowAds
            // When the selector leaves them null, wsDelay falls back to 3000 and wsJnDelay to 500.
            lastSyncTime = selector.wsDelay ?: 3000L
            sessionStart = selector.wsJnDelay ?: 500L
            consentGranted = selector.videoAutoPlayOption
        }

        // Being offline throws to the caller before any stream exists, instead of emitting
        // onError.
        if (!NetworkUtils.isConnected(dataStore.context)) {
            throw NetworkException("Network is not connected")
        } else {
            Logger.instance.log("SocialService try using web view")
            val wsJn = WebViewScrapper(wsConfig.pendingEvents)
            // The done flag is created per call and starts false, so separate resolves never see
            // each other's completion.
            val isDone = AtomicBoolean()
            isDone.set(false)
            val scrape = MediaSingle.create(ScrapeCallbackAdapter(WebScrapeLambda(wsJn, dataStore, mediaUrl, wsConfig, ResultSubject<WebViewResult?>(), isDone), 8), BackpressureStrategy.LATEST)
            val converted = scrape.map(ResultConverter(dataStore.webViewResultMapper, 0) as Function<WebViewResult, MediaFile>)
            val scheduled = converted.doOnCancel(AdLoadListener(wsJn, 8)).subscribeOn(dataStore.postExecutionThread.scheduler)
            // Retries pair each error with the next value from ResultCombiner.attempts(), and
            // ResultMapper decides whether to resubscribe. Retrying stops when either sequence
            // ends.
            return scheduled.retryWhen { it.zipWith(ResultCombiner.attempts(), ResultCombiner).flatMap(ResultMapper) }
        }
    }
}
