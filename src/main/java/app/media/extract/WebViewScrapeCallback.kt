/*
 * Handles each resource string that a WebView scrape reports. A string that parses as an HTTP URL
 * is resolved to media through ActivityUtils. Any other string is read as a JSON list, and its
 * items are resolved or used to fill in titles. The shared Refs (videoInfo, foundResources,
 * notFoundUrl, notFoundContent) hold state across calls. On the last call a single final emission
 * goes out: no error if media was found, otherwise a PageNotFoundException or a general exception.
 */
package app.media.extract

import app.config.AppConfig2
import app.exception.PageNotFoundException
import logging.Logger
import app.media3.ActivityUtils
import com.code.data.model.webview.WebViewResult
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class WebViewScrapeCallback(
    private val hub: TwitchScraperHub,
    private val videoInfo: Ref.ObjectRef<WebViewResult?>,
    private val parser: AppConfig2,
    private val foundResources: Ref.BooleanRef,
    private val resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit,
    private val notFoundUrl: Ref.ObjectRef<String?>,
    private val notFoundContent: Ref.BooleanRef
) : Lambda<Unit>(4), (String, String, String?, Boolean) -> Unit {
    override fun invoke(resource: String, finalUrl: String, extension: String?, last: Boolean) {
        // A throw inside is logged and kept in ex, so the final error of the last call can carry
        // it as its cause.
        val ex: Throwable? = kotlin.runCatching {
            val httpUrl: HttpUrl? = resource.toHttpUrlOrNull()
            if (httpUrl == null) {
                // If the JSON does not parse, the items are skipped, but the not-found checks
                // below still run.
                val items: List<WebViewResult> = hub.dataUtils.fromJson<List<WebViewResult>>(resource, WebViewResultListToken().type) ?: return@runCatching
                for (t in items) {
                    runCatching {
                        val url0: String = t.url
                        val itemHttpUrl = url0.toHttpUrlOrNull()
                        // Items whose url is neither an HTTP URL nor a blob: URL are skipped.
                        if (itemHttpUrl == null && !url0.startsWith("blob:")) return@runCatching
                        if (videoInfo.element == null && !t.title.isNullOrEmpty()) videoInfo.element = t
                        if (!t.url.startsWith("blob:")) {
                            // Live streams are resolved again through resolveMedia; other items
                            // are used as they are.
                            val u2 = if (!t.isLiveStream) t
                                     else ActivityUtils.INSTANCE.resolveMedia(hub.context, t.url, null, parser, true)
                            if (u2.url.isNotEmpty()) {
                                u2.url = ActivityUtils.INSTANCE.applyReplacements(u2.url, parser)
                                foundResources.element = true
                                if (videoInfo.element?.title.isNullOrEmpty()) videoInfo.element = u2

                                resultEmitter(u2, null, false)
                            }
                            return@runCatching
                        }
                        // A blob: item only passes its title to videoInfo. If videoInfo holds a
                        // blob: url, it is emitted again with that title.
                        if (!t.title.isNullOrEmpty() && videoInfo.element != null) {
                            videoInfo.element!!.title = t.title
                            if (videoInfo.element?.url?.startsWith("blob:") == true) {
                                foundResources.element = true
                                resultEmitter(videoInfo.element, null, false)
                            }
                        }
                    }.onFailure { Logger.logError(it) }
                }
                return@runCatching
            }
            // A direct URL is resolved with the current videoInfo passed in; an empty url in the
            // result means nothing was usable.
            val info: WebViewResult = ActivityUtils.resolveMedia(hub.context, resource, videoInfo.element, parser)
            if (info.url.isNotEmpty()) {
                info.url = ActivityUtils.INSTANCE.applyReplacements(info.url, parser)
                foundResources.element = true
                if (videoInfo.element?.title.isNullOrEmpty()) videoInfo.element = info
                resultEmitter(info, null, false)
            }
        }.exceptionOrNull().also { it?.let { Logger.logError(it) } }
        // False when allowedIds is null or when no id occurs in finalUrl.
        val allowed: Boolean = parser.allowedIds?.any { finalUrl.contains(it) } == true
        if (allowed) notFoundUrl.element = finalUrl
        // Once an id match or a known not-found marker in the page text sets this, it stays true
        // for the later calls.
        notFoundContent.element = notFoundContent.element || allowed || resource.contains("page-not-found__browse-channels-button") || resource.contains("This clip is no longer available")
        if (last) {
            if (!foundResources.element) {
                try {
                    resultEmitter(
                        null,
                        if (notFoundContent.element) PageNotFoundException("Page not found\n".plus(notFoundUrl.element ?: finalUrl))
                        else Exception("TwitchService could not find media file", ex),
                        true
                    )
                } catch (e2: Throwable) { resultEmitter(null, e2, true) }
            } else {
                resultEmitter(null, null, true)
            }
        }
    }
}
