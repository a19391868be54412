/*
 * Resolves Pinterest media through two reactive pipelines and a set of url helpers. fetchMedia
 * starts a download-and-scrape at once, while fetchMediaWithWebView starts a web view scrape on
 * each subscription on the post-execution scheduler. Both map results, retry through a retryWhen
 * handler, and pass the remaining errors to a fallback that receives retryWithWebView. Each
 * pipeline shares a Ref to the current WebViewScrapper, so its cancel action can reach a scrapper
 * that is created later. resolvePinterestRedirect follows short links, and extractPinId pulls the
 * pin id from the resulting url.
 */
package app.media.extract

import android.content.Context
import app.codec.ResultCombiner
import app.codec.ResultMapper as RetryRule
import io.reactivex.rxjava3.functions.Function
import app.codec.UrlResultHandlerHolder
import app.config.AppConfig2
import app.download.provider.DataUtils
import app.emitter.ScrapeCallbackAdapter
import app.executor.PostExecutionThread
import app.media.PinterestMediaMapper
import app.media.WebViewResultMapper
import app.exception.NetworkException
import app.reporting.ErrorReport as ErrorReporter
import app.scrape.WebViewScrapper
import network.NetworkUtils
import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import com.google.gson.Gson
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Scheduler
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class PinterestService(
    @JvmField
    val context: Context,
    val gson: Gson,
    val okHttpClient: OkHttpClient,
    val mapper: PinterestMediaMapper,
    @JvmField
    val webViewResultMapper: WebViewResultMapper,
    @JvmField
    val scheduler: Scheduler,
    val postExecutionThread: PostExecutionThread,
    @JvmField
    val dataUtils: DataUtils,
    val errorReport: ErrorReporter,
) {
    fun fetchMedia(
        mediaUrl: String,
        urlPattern: ContentSelector,
        contentParser: AppConfig2,
        retryWithWebView: Boolean,
    ): Flowable<MediaFile> {
        // Empty until the supplier runs; the cancel action receives this reference rather than a
        // scrapper, so it sees whichever scrapper was stored last.
        val scrapper = Ref.ObjectRef<WebViewScrapper?>()
        val scrapeSupplier = PinterestScrapeSupplier(contentParser, scrapper, mediaUrl)
        // A failure while starting the scrape is delivered as an error stream
        val scrapeSource: Flowable<Any?> = try {
            // The supplier runs here, when fetchMedia is called rather than on subscription, and
            // retries resubscribe to this same Flowable instead of invoking the supplier again.
            scrapeSupplier.invoke() as Flowable<Any?>
        } catch (e: Throwable) {
            Flowable.error(e)
        }
        val withCleanup = scrapeSource.doOnCancel(UrlResultHandlerHolder(scrapper, 7))
        val resultMapped = withCleanup.map(ResultMapper(contentParser, this, mediaUrl, 0))
        val parsed = resultMapped.map(ProxyCallbackAdapter(this, contentParser, 4))
        val retrying = parsed.retryWhen(ResponseHandler(this, 0) as Function<Flowable<Throwable>, Flowable<Any>>)
        // Errors reach the fallback only after the retry handler stops resubscribing.
        return retrying.onErrorResumeNext(HtmlDownloadFallback(retryWithWebView, this, mediaUrl, urlPattern, contentParser) as Function<Throwable, Flowable<Any?>>) as Flowable<MediaFile>
    }

    fun fetchMediaWithWebView(
        mediaUrl: String,
        urlPattern: ContentSelector,
        parser: AppConfig2,
        retryWithWebView: Boolean,
    ): Flowable<MediaFile> {
        val scrapper = Ref.ObjectRef<WebViewScrapper?>()
        // Created once per call, so once any callback sets it to true it stays true across later
        // resubscriptions.
        val foundResources = Ref.BooleanRef()
        val scrapeTask = WebViewScrapeTask(scrapper, parser, mediaUrl, foundResources)
        // Flowable.create runs its source on every subscription, so each retry starts a new
        // scrape; BUFFER holds emitted results until downstream requests them.
        val scrapeSource = Flowable.create(ScrapeCallbackAdapter(scrapeTask, 8), BackpressureStrategy.BUFFER)
        val mapped = scrapeSource.map(ProxyCallbackAdapter(this, parser, 0))
        val observed = mapped.doOnCancel(UrlResultHandlerHolder(scrapper, 4)).subscribeOn(postExecutionThread.scheduler)
        val retrying = observed.retryWhen(WebPageMapper(this, 0) as Function<Flowable<Throwable>, Flowable<Any>>)
        return retrying.onErrorResumeNext(WebViewFallback(retryWithWebView, this, mediaUrl, urlPattern, parser) as Function<Throwable, Flowable<Any?>>) as Flowable<MediaFile>
    }

    /**
     * Reads the Location header first and falls back to the connection's url after the redirects
     * it followed itself. Only IOException is wrapped in NetworkException; the plain Exception for
     * an unchanged url or an api.pinterest.com target leaves unwrapped.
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

    fun resolvePinterestRedirect(redirectUrl: String, urlPattern: ContentSelector, tryIndex: Int): String {
        timber.log.Timber.d("Pinterest get redirect url try $tryIndex")
        var redirectedUrl = try {
            val userAgentStringSecond = context.getString(R.string.user_agent_string_pc)
            fetchRedirectLocation(redirectUrl, userAgentStringSecond)
        } catch (_: Throwable) {
            // Reached on any Throwable from fetchRedirectLocation, including its not-success
            // exception; this path skips the unchanged-url and api.pinterest.com checks.
            val userAgentStringSecond = context.getString(R.string.user_agent_string_pc)
            val request = Request.Builder()
                .url(redirectUrl)
                .header("User-Agent", userAgentStringSecond)
                .method("GET", null)
                .build()
            try {
                // response.request is the last request OkHttp made, so its url is the final hop
                // when the client follows redirects; the body is closed without being read.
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
            // tryIndex 0 recurses with 1, which cannot recurse again, so there are at most two
            // passes from the original url, and the second pass's url is returned even if it still
            // has no id.
            redirectedUrl = resolvePinterestRedirect(redirectUrl, urlPattern, tryIndex + 1)
        }
        return redirectedUrl
    }

    /**
     * Example: a segment after /pin/ such as some-title--12345 is non-numeric, so with level 2
     * enabled the default second pattern keeps 12345, while 987 is returned as is. If the second
     * pattern finds nothing, the id becomes null.
     */
    fun extractPinId(redirectedUrl: String, urlPattern: ContentSelector): String? {
        val pattern =
            urlPattern.pattern?.patPostId ?: ".*/pin/([^#&?/]*).*"
        // Group 1 is the text after /pin/ up to the next #, &, ? or /; an empty match gives an
        // empty string, which skips the level-2 step.
        var postId = Regex(pattern).find(redirectedUrl)?.groups?.get(1)?.value
        // Non-numeric ids are narrowed down with the second-level pattern when the selector asks for it
        if (postId != null && postId.any { !it.isDigit() } && urlPattern.getPatternLevel2() == true) {
            val pattern2 =
                urlPattern.pattern?.patPostIdLevel2 ?: ".*--(\\d+).*"
            postId = Regex(pattern2).find(postId)?.groups?.get(1)?.value
        }
        return postId
    }

    /**
     * Applies each stringSettings entry as a regex replacement in map iteration order, so later
     * patterns see earlier output; values use Kotlin replacement syntax, where $ and backslash are
     * special.
     */
    fun applyReplacements(content: String, contentParser: AppConfig2): String {
        var content = content
        for ((key, value) in contentParser.stringSettings) {
            content = Regex(key).replace(content, value)
        }
        return content
    }

    /**
     * Pairs each error with the next item of ResultCombiner.attempts(), combined by
     * ResultCombiner, and flatMaps the pair through RetryRule; the zipped stream ends as soon as
     * either side ends. mediaUrl only appears in the log.
     */
    fun handleError(errors: Flowable<Throwable>, mediaUrl: String): Flowable<Any> {
        timber.log.Timber.d("PinterestService retries using $mediaUrl")
        return errors.zipWith(ResultCombiner.attempts(), ResultCombiner)
            .flatMap(RetryRule)
    }

    inner class PinterestScrapeSupplier(
        private val contentParser: AppConfig2,
        private val scrapper: Ref.ObjectRef<WebViewScrapper?>,
        private val mediaUrl: String,
    ) : Lambda<Any?>(0), () -> Any? {

        override fun invoke(): Any? {
            val e = WebViewScrapper(contentParser.pendingEvents)
            // Stored before scraping starts, so the cancel action can reach this scrapper while
            // the scrape is running.
            scrapper.element = e
            return e.downloadAndScrape(context, okHttpClient, mediaUrl, contentParser, false)
        }
    }

    private inner class WebViewScrapeTask(
        private val scrapper: Ref.ObjectRef<WebViewScrapper?>,
        private val parser: AppConfig2,
        private val mediaUrl: String,
        private val foundResources: Ref.BooleanRef,
    ) : Lambda<Unit>(1), ((WebViewResult?, Throwable?, Boolean) -> Unit) -> Unit {

        override fun invoke(resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit) {
            timber.log.Timber.d("PinterestService try using web")
            // Checked before a scrapper is created, so on failure the shared reference keeps its
            // earlier value.
            if (!NetworkUtils.isConnected(context)) {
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
