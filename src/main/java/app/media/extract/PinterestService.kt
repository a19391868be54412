package app.media.extract

import android.content.Context
import app.codec.ActionDispatcher
import app.codec.ResultAdapter
import app.codec.UrlResultHandlerHolder
import app.common.ParserFunction
import app.config.AppConfig2
import app.download.provider.DataUtils
import app.emitter.ScrapeCallbackAdapter
import app.executor.PostExecutionThread
import app.media.PinterestMediaMapper
import app.media.WebViewResultMapper
import app.network.NetworkException
import app.report.ErrorReporter
import app.scrape.WebViewScrapper
import network.NetworkUtils
import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import com.google.gson.Gson
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class PinterestService(
    val context: Context,
    val gson: Gson,
    val okHttpClient: OkHttpClient,
    val mapper: PinterestMediaMapper,
    val webViewResultMapper: WebViewResultMapper,
    val scheduler: zf.j_2,
    val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils,
    val errorReport: ErrorReporter,
) {
    fun fetchMedia(
        mediaUrl: String,
        urlPattern: ContentSelector,
        contentParser: AppConfig2,
        retryWithWebView: Boolean,
    ): zf.b_2<MediaFile> {
        // Empty until the supplier runs; steps given this holder read the scrapper created there.
        val scrapper = Ref.ObjectRef<WebViewScrapper>()
        val scrapeSupplier = PinterestScrapeSupplier(contentParser, scrapper, mediaUrl)
        // A failure while starting the scrape is delivered as an error stream
        val scrapeSource: zf.b_2<Any?> = try {
            scrapeSupplier.invoke() as zf.b_2<Any?>
        } catch (e: Throwable) {
            zf.b_2.h(e)
        }
        val withCleanup = gg.e_2(scrapeSource, UrlResultHandlerHolder(scrapper, 7))
        val resultMapped = gg.k_2(withCleanup, ResultMapper(contentParser, this, mediaUrl, 0))
        val parsed = gg.k_2(resultMapped, ParserFunction(this, contentParser, 4))
        val retrying = gg.s(parsed, ResponseHandler(this, 0))
        return gg.n_2(retrying, HtmlDownloadFallback(retryWithWebView, this, mediaUrl, urlPattern, contentParser))
    }

    fun fetchMediaWithWebView(
        mediaUrl: String,
        urlPattern: ContentSelector,
        parser: AppConfig2,
        retryWithWebView: Boolean,
    ): zf.b_2<MediaFile> {
        val scrapper = Ref.ObjectRef<WebViewScrapper>()
        // Set by UrlResultHandler once any url is emitted. It decides whether the final callback
        // reports "Could not find media file".
        val foundResources = Ref.BooleanRef()
        val scrapeTask = WebViewScrapeTask(scrapper, parser, mediaUrl, foundResources)
        val scrapeSource = zf.b_2.e(ScrapeCallbackAdapter(scrapeTask, 8), 3)
        val mapped = gg.k_2(scrapeSource, ProxyCallbackAdapter(this, parser, 0))
        val observed = gg.e_2(mapped, ActionDispatcher(scrapper, 4)).q(postExecutionThread.scheduler)
        val retrying = gg.s(observed, ErrorHandler(this, 0))
        return gg.n_2(retrying, WebViewFallback(retryWithWebView, this, mediaUrl, urlPattern, parser))
    }

    /**
     * With redirects followed, the Location header is usually absent, so the connection's final
     * url is used. Throws when nothing changed or the result points at api.pinterest.com.
     * IOExceptions become NetworkException with the url appended.
     */
    fun fetchRedirectLocation(redirectUrl: String, userAgent: String): String {
        return try {
            val url = URL(redirectUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("User-Agent", userAgent)
            connection.connect()
            val location = connection.getHeaderField("Location") ?: connection.url.toString()
            connection.disconnect()
            if (location == redirectUrl || location.contains("api.pinterest.com")) {
                throw Exception("URL redirect was not success $redirectUrl")
            }
            location
        } catch (e: IOException) {
            throw NetworkException(IOException("${e.message ?: "Network error"} -> $redirectUrl", e))
        }
    }

    /**
     * Tries HttpURLConnection with the desktop user agent first, then OkHttp if that throws for
     * any reason. tryIndex starts at 0, so there are at most two rounds, and the second round's
     * url is returned even if it also lacks a pin id.
     */
    fun resolvePinterestRedirect(redirectUrl: String, urlPattern: ContentSelector, tryIndex: Int): String {
        timber.log.Timber.d("Pinterest get redirect url try $tryIndex")
        var redirectedUrl = try {
            val userAgentStringSecond = context.getString(R.string.user_agent_string_pc)
            fetchRedirectLocation(redirectUrl, userAgentStringSecond)
        } catch (_: Throwable) {
            val userAgentStringSecond = context.getString(R.string.user_agent_string_pc)
            val request = Request.Builder()
                .url(redirectUrl)
                .header("User-Agent", userAgentStringSecond)
                .method("GET", null)
                .build()
            try {
                // Takes the url of the last request after OkHttp followed redirects. The body is
                // never read.
                okHttpClient.newCall(request).execute().let { response ->
                    val url = response.request.url.toString()
                    response.close()
                    url
                }
            } catch (e3: IOException) {
                throw NetworkException(
                    IOException("${e3.message ?: "Network error"} -> $redirectUrl", e3)
                )
            }
        }
        val postPinId = extractPinId(redirectedUrl, urlPattern)
        // One more attempt when the redirected url carries no pin id
        if (postPinId.isNullOrEmpty() && tryIndex < 1) {
            redirectedUrl = resolvePinterestRedirect(redirectUrl, urlPattern, tryIndex + 1)
        }
        return redirectedUrl
    }

    /**
     * Falls back to the id after "/pin/" up to the next #, &, ? or /. Example:
     * ".../pin/some-title--12345/" gives "some-title--12345", and with level 2 enabled the default
     * second pattern narrows it to "12345".
     */
    fun extractPinId(redirectedUrl: String, urlPattern: ContentSelector): String? {
        val pattern =
            urlPattern.getPattern()?.getPatPostId() ?: ".*/pin/([^#&?/]*).*"
        var postId = Regex(pattern).find(redirectedUrl)?.groups?.get(1)?.value
        // Non-numeric ids are narrowed down with the second-level pattern when the selector asks for it
        if (postId != null && postId.any { !it.isDigit() } && urlPattern.getPatternLevel2() == true) {
            val pattern2 =
                urlPattern.getPattern()?.getPatPostIdLevel2() ?: ".*--(\\d+).*"
            // If the second pattern does not match, postId becomes null.
            postId = Regex(pattern2).find(postId)?.groups?.get(1)?.value
        }
        return postId
    }

    /**
     * Each stringSettings key is a regex and its value the replacement, applied in map order, so
     * later rules see earlier results. The value may use $1-style group references.
     */
    fun applyReplacements(content: String, contentParser: AppConfig2): String {
        var content = content
        for ((key, value) in contentParser.stringSettings) {
            content = Regex(key).replace(content, value)
        }
        return content
    }

    fun handleError(errors: zf.b_2<Throwable>, mediaUrl: String): zf.b_2<Any> {
        return errors.s(zf.b_2.m(), ResultAdapter.CURSOR_BLOBS)
            .i(ActionDispatcher(mediaUrl, 5))
    }

    /**
     * Publishes the scrapper to the shared holder before downloading, so the holder is set even if
     * downloadAndScrape throws.
     */
    inner class PinterestScrapeSupplier(
        private val contentParser: AppConfig2,
        private val scrapper: Ref.ObjectRef<WebViewScrapper>,
        private val mediaUrl: String,
    ) : Lambda<Any?>(0), () -> Any? {

        override fun invoke(): Any? {
            val e = WebViewScrapper(contentParser.pendingEvents)
            scrapper.element = e
            return e.downloadAndScrape(context, okHttpClient, mediaUrl, contentParser, false)
        }
    }

    /**
     * Throws NetworkException when offline. Otherwise the scrapper is stored in the holder before
     * scraping starts.
     */
    private inner class WebViewScrapeTask(
        private val scrapper: Ref.ObjectRef<WebViewScrapper>,
        private val parser: AppConfig2,
        private val mediaUrl: String,
        private val foundResources: Ref.BooleanRef,
    ) : Lambda<Unit>(1), ((WebViewResult?, Throwable?, Boolean) -> Unit) -> Unit {

        override fun invoke(resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit) {
            timber.log.Timber.d("PinterestService try using web")
            if (!NetworkUtils.isNetworkConnected(context)) {
                throw NetworkException("Network is not connected")
            }
            scrapper.element = WebViewScrapper(parser.pendingEvents)
            scrapper.element?.scrape(
                context,
                mediaUrl,
                parser,
                UrlResultHandler(parser, this@PinterestService, mediaUrl, foundResources, resultEmitter)
            )
        }
    }
}
