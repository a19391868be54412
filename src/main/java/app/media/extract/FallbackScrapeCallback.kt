/*
 * Takes each resource string a scrape reports and forwards web URLs to resultEmitter. A URL string
 * is sent as it is; any other string is read as a JSON list whose valid item URLs are sent.
 * foundResources carries across calls, so the last call can send a single final status.
 */
package app.media.extract

import android.util.Patterns
import logging.Logger
import com.code.data.model.webview.WebViewResult
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class FallbackScrapeCallback(
    private val foundResources: Ref.BooleanRef,
    private val resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit,
    private val deps: ScraperDeps
) : Lambda<Unit>(4), (String, String, String?, Boolean) -> Unit {

    override fun invoke(resource: String, resUrl: String, client: String?, last: Boolean) {

        if (Patterns.WEB_URL.matcher(resource).matches()) {

            foundResources.element = true
            resultEmitter(WebViewResult().apply { url = resource }, null, false)
        } else {
            // A string that is not a URL is parsed as a WebViewResult list; if parsing gives null,
            // nothing is emitted.
            deps.dataUtils.fromJson<List<WebViewResult>>(resource, WebViewResultListTypeToken().type)?.let { items ->
                for (u in items) runCatching {

                    u.parentTitle = u.title
                    // Dots in the title become spaces, so "clip.part.1" becomes "clip part 1",
                    // while parentTitle keeps the original.
                    u.title = u.title?.replace(".", " ")
                    if (!u.url.isNullOrEmpty() && Patterns.WEB_URL.matcher(u.url).matches()) {

                        foundResources.element = true
                        resultEmitter(u, null, false)
                    }
                }.onFailure { Logger.logError(it) }
            }
        }
        // On the last call the error is set only if no call ever found a resource.
        if (last) {

            if (foundResources.element) resultEmitter(null, null, true)
            else runCatching {

                val it = IllegalStateException("FBD could not find media file")
                resultEmitter(null, it, true)

            }.onFailure { resultEmitter(null, it, true) }
        }
    }
}
