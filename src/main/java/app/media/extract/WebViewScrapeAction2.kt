/*
 * Runs a WebView scrape of mediaUrl and turns each scraper callback into emitter calls: zero or
 * more results with done false, then possibly one terminal call carrying an error or completion.
 * The scraped string is either one URL, resolved through ActivityUtils, or a JSON list of
 * WebViewResult items that are filtered item by item. Two pieces of state outlive a single
 * callback. videoInfo keeps the main titled result and lends its title and URL to blob entries.
 * foundResources records whether any callback produced results, which decides whether completion
 * reports success or PageNotFoundException.
 */
package app.media.extract

import app.config.AppConfig2
import app.scrape.WebViewScrapper
import com.code.data.model.webview.WebViewResult
import com.google.gson.reflect.TypeToken
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import app.exception.PageNotFoundException
import app.media3.ActivityUtils
import errors.RestrictedException
import exceptions.StorageException
import logging.Logger

internal class WebViewScrapeAction2(
    private val scrapper: WebViewScrapper,
    private val repository: MediaRepository,
    private val mediaUrl: String,
    private val parser: AppConfig2,
    private val videoInfo: Ref.ObjectRef<WebViewResult?>,
    private val foundResources: AtomicBoolean
) : ((WebViewResult?, Throwable?, Boolean) -> Unit) -> Unit {
    /**
     * The emitter takes a result, an error and a done flag, in that order.
     */
    override operator fun invoke(emitter: (WebViewResult?, Throwable?, Boolean) -> Unit) {
        scrapper.scrape(repository.context, mediaUrl, parser) { result, finalUrl, data, isComplete ->
            Logger.log("Instagram result $finalUrl $data $result")
            val webList = mutableListOf<WebViewResult>()
            // A restricted marker in the scraped text takes precedence over the allowedIds check,
            // and both skip result parsing.
            val error: Exception? = when {
                result.contains("manifest_restricted") ->
                    RestrictedException(result)

                // The comparison with true treats a null allowedIds list as no match.
                parser.allowedIds?.any { finalUrl.contains(it) } == true ->
                    StorageException(
                        repository.context.getString(
                            R.string.error_media_not_found_message_details
                        ) + "\n" + "$mediaUrl\n==> 🚫 $finalUrl"
                    )

                else -> {
                    // A plain url is a single result, anything else is a JSON list of results
                    if (result.toHttpUrlOrNull() != null) {
                        ActivityUtils.resolveMedia(
                            repository.context,
                            result,
                            videoInfo.element,
                            parser
                        )
                            .also {
                                // A resolved result with an empty URL is dropped and never
                                // emitted.
                                if (it.url.isNotEmpty()) {
                                    it.url = ActivityUtils.INSTANCE.applyReplacements(it.url, parser)
                                    // videoInfo is replaced only while it has no title, so the
                                    // first titled result is kept.
                                    if (videoInfo.element?.title.isNullOrEmpty())
                                        videoInfo.element = it
                                    // The original title is kept as parentTitle, and dots in the
                                    // shown title become spaces, so "clip.part.1" becomes "clip
                                    // part 1".
                                    it.parentTitle = it.title
                                    it.title = it.title?.replace(".", " ")
                                    webList.add(it)
                                }
                            }
                    } else {
                        // If parsing yields null, nothing is added and no error is raised.
                        repository.dataUtils.fromJson<List<WebViewResult>>(
                            result,
                            object : TypeToken<List<WebViewResult>>() {}.type
                        )
                            ?.forEach { item ->
                                runCatching {
                                    // Each item runs in its own runCatching, so a bad item is
                                    // logged and skipped without stopping the rest;
                                    // return@runCatching also skips an item.
                                    var webResult = item
                                    webResult.parentTitle = webResult.title
                                    webResult.title = webResult.title?.replace(".", " ")
                                    // A video passes only with a blob URL or a parsable http URL.
                                    // Any other item passes if its URL or thumb parses, and is
                                    // added at once without replacements.
                                    if (webResult.isVideo) {
                                        if (!webResult.url.startsWith("blob:")) webResult.url.toHttpUrlOrNull() ?: return@runCatching
                                    } else {
                                        webResult.url.toHttpUrlOrNull()
                                            ?: webResult.thumb?.toHttpUrlOrNull()
                                            ?: return@runCatching
                                        webList.add(webResult)
                                        return@runCatching
                                    }
                                    // The first titled video fills videoInfo only when it is still
                                    // empty.
                                    if (videoInfo.element == null) {
                                        if (!webResult.title.isNullOrEmpty()) {
                                            videoInfo.element = webResult
                                        }
                                    }
                                    if (!webResult.url.startsWith("blob:")) {
                                        // A live stream or master playlist without children is
                                        // replaced by what resolveMedia returns for its URL.
                                        if (webResult.isLiveStream || webResult.isMasterPlaylist) {
                                            if (webResult.children.isNullOrEmpty())
                                                webResult = ActivityUtils.INSTANCE.resolveMedia(
                                                    repository.context,
                                                    webResult.url,
                                                    webResult,
                                                    parser,
                                                    true
                                                )
                                        }
                                        if (webResult.url.isNotEmpty()) {
                                            webResult.url = ActivityUtils.INSTANCE.applyReplacements(webResult.url, parser)
                                            if (videoInfo.element?.title.isNullOrEmpty())
                                                videoInfo.element = webResult
                                            webList.add(webResult)
                                        }
                                    } else {
                                        // A blob video is not added itself. Its title moves onto
                                        // videoInfo, and the videoInfo entry is added only when
                                        // its own URL is a blob.
                                        if (!webResult.title.isNullOrEmpty()) {
                                            videoInfo.element?.apply {
                                                this.title = webResult.title
                                                val data = videoInfo.element?.url
                                                if (!data.isNullOrEmpty()
                                                    && data.startsWith("blob:")
                                                )
                                                    videoInfo.element?.let { webList.add(it) }
                                            }
                                        }
                                    }
                                }
                                    .onFailure { Logger.logError(it) }
                            }
                    }
                    // Parsing never produces an error value here, so error is null.
                    null
                }
            }

            // The flag is never reset, so results from an earlier callback still count at
            // completion.
            if (webList.isNotEmpty()) foundResources.set(true)

            // Results are emitted before any terminal call from the same callback.
            webList.forEach { webViewResult ->
                emitter(webViewResult, null, false)
            }
            // An error ends the stream even when isComplete is false.
            if (error != null) {
                emitter(null, error, true)
            } else if (isComplete) {
                foundResources.takeIf { it.get() }?.also {
                    emitter(null, null, true)
                } ?: runCatching {
                    emitter(null, PageNotFoundException("Could not find media file"), true)
                }.onFailure {
                    emitter(null, it, true)
                }
            }
        }
    }
}
