/*
 * Loads a page in a WebView and reports what it finds to resultCallback. configureWebView builds
 * the WebView with a client that reports URLs matching watchResourcePatterns, blocks requests by
 * file extension and, when enabled, injects parser scripts on page commit and finish; the scripts
 * return data through the DATAPARSER bridge. Every report goes through postResult, which runs it
 * on executor. scrape sets the callback and then loads the page, while downloadAndScrape fetches
 * the page with OkHttp inside a Flowable and maps it through PageLoadMapper.
 */
package app.scrape

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.adblock.AdBlocker
import app.adblock.AdBlockWebViewClient
import app.codec.CancelRunnable
import app.config.AppConfig2
import okhttp3.OkHttpClient
import okhttp3.Request
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.regex.Pattern
import okio.buffer
import okio.sink
import okio.source
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class WebViewScrapper @JvmOverloads constructor(
	@JvmField
	val watchResourcePatterns: MutableList<String> = mutableListOf<String>(),
	@JvmField
	val instanceId: Int = nextId ++
) {
	
	/**
	 * postResult reads this when a report is posted; cancel sets it to null so later reports carry
	 * no callback.
	 */
	@JvmField
	var resultCallback: (Function4<in String, in String, in String, in Boolean, Unit>)? = null
	@JvmField
	var busy: Boolean = false
	@JvmField
	var cancelled: Boolean = false
	@JvmField
	var webView: WebView? = null
	
	/**
	 * Runs the ResultRunnable tasks from postResult. Because the queue is unbounded, work waits
	 * once three threads are busy rather than threads four and five being started.
	 */
	val executor = ThreadPoolExecutor(
		3, 5, 3, TimeUnit.SECONDS,
		LinkedBlockingQueue()
	)
	/**
	 * URLs already reported by onLoadResource; nothing in this class removes entries, so each
	 * matching URL is reported at most once per instance.
	 */
	private val seenResources = LinkedBlockingQueue<String>()
	@JvmField
	var currentUrl: String = ""
	
	fun cancel() {
		timber.log.Timber.d("WebViewScrapper $instanceId cancelled")
		resultCallback = null
		busy = false
		cancelled = false
		
		// The CancelRunnable is posted to the main looper so it runs on the UI thread whichever
		// thread calls cancel.
		Handler(Looper.getMainLooper()).post(CancelRunnable(this, 3))
		
		
	}
	
	/**
	 * Drives scraping from WebView navigation events; pcMode picks the extension list used for
	 * blocking and whether the main parser pass uses the alternate script source.
	 */
	inner class ScraperWebViewClient(
		val parser: AppConfig2,
		private val pcMode: Boolean
	) : AdBlockWebViewClient() {
		
		override fun onLoadResource(view: WebView?, url: String?) {
			if (url == null) return
			if (watchResourcePatterns.isEmpty()) return
			
			// Pattern.matches needs the whole URL to match, and the loop stops at the first
			// matching pattern whether or not the URL was new.
			for (pattern in watchResourcePatterns) {
				if (Pattern.matches(pattern, url)) {
					if (!seenResources.contains(url)) {
						seenResources.add(url)
						postResult(this@WebViewScrapper, url, "LOAD_RESOURCE")
					}
					break
				}
			}
		}
		
		/**
		 * Requests with a watched extension get AdBlocker's empty response instead of being
		 * fetched; all other requests fall through to the parent class.
		 */
		override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
			return if (isWatchedResource(url)) {
				AdBlocker.emptyResponse()
			
			} else {
				super.shouldInterceptRequest(view, url)
			}
		}
		
		@TargetApi(21)
		override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
			return if (isWatchedResource(request.url.toString())) {
				AdBlocker.emptyResponse()
			
			} else {
				super.shouldInterceptRequest(view, request)
			}
		}
		
		override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
			return isWatchedResource(url) ||
					super.shouldOverrideUrlLoading(view, url)
		}
		
		@TargetApi(21)
		override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
			return isWatchedResource(request.url.toString()) ||
					super.shouldOverrideUrlLoading(view, request)
		}
		
		override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
			// Returning true after destroying the view tells the system the app handled the
			// renderer loss, so the app process is not killed.
			view?.destroy()
			return true
		}
		
		// Checks the file extension of the url against the parser's extension list for the current mode.
		private fun isWatchedResource(url: String?): Boolean {
			// For example, a URL ending in /media/clip.mp4 gives clip.mp4, whose extension mp4 is
			// then looked up in failedEvents when pcMode is set and in sentEvents otherwise.
			val fileName = URLUtil.guessFileName(url?: "", null, null)
			val ext = if (fileName != null) File(fileName).extension else "x.x.x"
			return (if (pcMode) parser.failedEvents else parser.sentEvents).indexOf(ext) != -1
		}
		
		fun evaluateResult(
			view: WebView,
			resultExpr: String,
			contentParser: String
		) {
			try {
				// resultExpr becomes a string literal and contentParser a function expression, so
				// for the name COMMIT_VISIBLE the injected code calls the script as
				// parser('COMMIT_VISIBLE').
				val js = "(function(nativeData,parser){parser(nativeData);})('$resultExpr', $contentParser);"
				view.loadUrl("javascript:$js")
				
			} catch (e: Throwable) {
				timber.log.Timber.e(e)
			}
		}
		
		/**
		 * An empty script posts an error object under name instead. A timeout of zero runs the
		 * script at once; a positive timeout schedules a WebViewRunnable after that many
		 * milliseconds and, with allowTimeoutBypass, also runs it at once as name_FAST. For
		 * example, timeout 1500 with bypass runs FINISHED_LOAD_FAST now and schedules the delayed
		 * pass 1.5 s later.
		 */
		private fun runParser(
			view: WebView,
			name: String,
			script: String,
			timeout: Long,
			allowTimeoutBypass: Boolean
		) {
			if (script.length > 0) {
				if (timeout > 0L && allowTimeoutBypass) {
					evaluateResult(view, "${name}_FAST", script)
				}
				
				if (timeout > 0L) {
					val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
					handler.postDelayed(
						WebViewRunnable(this, view, name, script, 0),
						timeout
					)
				
				} else {
					evaluateResult(view, name, script)
				}
				
			} else {
				val errorObject = "{result: 'Invalid parser script'}"
				postResult(this@WebViewScrapper, errorObject, name)
			}
		}
		
		/**
		 * userId is used as the script only when the alternate source is requested and userId is
		 * non-empty; otherwise appId is used.
		 */
		private fun pickParserScript(config: AppConfig2, useAlternate: Boolean): String {
			if (useAlternate) {
				val custId = config.userId
				if (custId != null && custId.isNotEmpty()) {
					return custId
				}
			}
			return config.appId
		}
		
		/**
		 * Uses the same condition as pickParserScript, so a script and its timeout come from the
		 * same source; a null timeout becomes 0, which means run at once.
		 */
		private fun pickTimeout(config: AppConfig2, useAlternate: Boolean): Long {
			var timeout: Long? = config.lastSyncTime
			if (useAlternate) {
				val custId = config.userId
				if (custId != null && custId.isNotEmpty()) {
					timeout = config.sessionStart
				}
			}
			return timeout ?: 0L
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		override fun onPageCommitVisible(view: WebView, url: String) {
			currentUrl = url
			
			// This extra pass always takes the alternate source and never runs the _FAST variant.
			if (parser.crashReportsEnabled && parser.blockedIds?.contains("cv") == true) {
				val script = pickParserScript(parser, true)
				val timeout = pickTimeout(parser, true)
				runParser(
					view, "COMMIT_VISIBLE_JNPE",
					script, timeout, false
				)
			}
			
			if (parser.analyticsEnabled) {
				val script = pickParserScript(parser, pcMode)
				val timeout = pickTimeout(parser, pcMode)
				runParser(
					view, "COMMIT_VISIBLE",
					script, timeout, true
				)
			}
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		override fun onPageFinished(view: WebView, url: String) {
			currentUrl = url
			
			var handled = false
			// Same two passes as onPageCommitVisible, keyed on pf instead of cv.
			if (parser.crashReportsEnabled && parser.blockedIds?.contains("pf") == true) {
				val script = pickParserScript(parser, true)
				val timeout = pickTimeout(parser, true)
				runParser(
					view, "FINISHED_LOAD_JNPE",
					script, timeout, false
				)
				
				handled = true
			}
			
			if (parser.analyticsEnabled) {
				val script = pickParserScript(parser, pcMode)
				val timeout = pickTimeout(parser, pcMode)
				runParser(
					view, "FINISHED_LOAD",
					script, timeout, true
				)
				
				handled = true
			}
			
			// When no pass ran, an empty result is posted under FINISHED_LOAD so the callback
			// still gets a call for this page.
			if (!handled) {
				postResult(this@WebViewScrapper, "", "FINISHED_LOAD")
			}
		}
	}
	
	/**
	 * Keeps pages from opening windows, showing dialogs or logging to the console, and supplies a
	 * local video poster.
	 */
	private class ScraperChromeClient(private val context: Context) : WebChromeClient() {
		
		override fun getDefaultVideoPoster(): Bitmap? {
			return try {
				val playIcon = android.graphics.BitmapFactory.decodeResource(
					context.resources,
					R.drawable.ic_play_circle_filled_black_24dp
				)
				playIcon
				
			} catch (e: Throwable) {
				timber.log.Timber.e(e)
				super.getDefaultVideoPoster()
			}
		}
		
		override fun onCreateWindow(
			view: WebView?,
			isDialog: Boolean,
			isUserGesture: Boolean,
			resultMsg: Message
		): Boolean {
			// The message is sent back without a WebView attached, so no new window is opened.
			resultMsg.sendToTarget()
			return true
		}
		
		override fun onJsPrompt(
			view: WebView?,
			url: String?,
			message: String?,
			defaultValue: String?,
			result: JsPromptResult
		): Boolean {
			// Cancelling and returning true dismisses the dialog without showing it, so the page
			// script waiting on it carries on.
			result.cancel()
			return true
		}
		
		override fun onJsAlert(
			view: WebView?,
			url: String?,
			message: String?,
			result: JsResult
		): Boolean {
			result.cancel()
			return true
		}
		
		override fun onJsConfirm(
			view: WebView?,
			url: String?,
			message: String?,
			result: JsResult
		): Boolean {
			result.cancel()
			return true
		}
		
		override fun onConsoleMessage(consoleMessage: ConsoleMessage?) : Boolean {
			return true
		}
	}
	
	private inner class ScriptBridge {
		/**
		 * Page scripts call this as DATAPARSER.onResult; WebView invokes it on a background
		 * thread, and postResult hands the value to executor.
		 */
		@JavascriptInterface
		fun onResult(resultObject: String?, parserName: String?) {
			postResult(this@WebViewScrapper, resultObject, parserName)
		}
	}
	
	@SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
	fun configureWebView(context: Context, parser: AppConfig2, pcMode: Boolean) {
		// Same user-agent choice as downloadAndScrape: a fixed desktop string, or a mobile one
		// filled with the OS release, device model and build display.
		val userAgent = if (parser.useUAPC) {
			context.getString(R.string.user_agent_string_pc)
		} else {
			context.getString(
				R.string.user_agent_string,
				android.os.Build.VERSION.RELEASE,
				android.os.Build.MODEL,
				android.os.Build.DISPLAY
			)
		}
		
		// The scraper WebView's ad-host list: read once, refreshed when three days old.
		if (AdBlocker.blockedHosts.isEmpty()) {
			@Suppress("DEPRECATION")
			AdBlocker.HostsLoadTask().execute(context)
			@Suppress("DEPRECATION")
			AdBlocker.HostsUpdateTask().execute(context)
		}
		webView = WebView(context)
		webView!!.let { webView ->
			
			webView?.apply {
				
				settings?.apply {
					
					cacheMode = WebSettings.LOAD_DEFAULT
					domStorageEnabled = true
					databaseEnabled = true
					javaScriptEnabled = true
					allowFileAccess = true
					
					userAgentString = userAgent
					setSupportMultipleWindows(false)
					javaScriptCanOpenWindowsAutomatically = false
					useWideViewPort = parser.useUAPC
					loadWithOverviewMode = parser.useUAPC
					
					parser.consentGranted?.let { consentGranted ->
						setMediaPlaybackRequiresUserGesture(!consentGranted)
					}
				}
				
				setLayerType(View.LAYER_TYPE_HARDWARE, null)
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true)
				}
				
				if (parser.useUAPC) {
					scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
					isScrollbarFadingEnabled = false
				}
				
				addJavascriptInterface(ScriptBridge(), "DATAPARSER")
				webViewClient = ScraperWebViewClient(parser, pcMode)
				webChromeClient = ScraperChromeClient(context)
			}
		}
	}
	
	/**
	 * A blocking OkHttp GET, so it must run off the main thread; it returns the body with the
	 * final URL after redirects and throws when the body is null.
	 */
	fun downloadPage(client: OkHttpClient, url: String, userAgent: String): Pair<String, String> {
		val request = Request.Builder()
			.url(url)
			.header("user-agent", userAgent)
			.header("Cache-Control", "no-cache")
			.method("GET", null)
			.build()
		
		
		val response = client.newCall(request).execute()
		
		
		val lastUrl = response.request.url.toString()
		val content = response.body?.string()
		if (content != null) {
			return Pair(content, lastUrl)
		}
		
		throw Exception("Could not download web page $url")
	}
	
	fun fetchPage(url: String, userAgent: String): Pair<String, String> {
		// Redirects are followed, and the whole body is read into memory and decoded as UTF-8.
		val connection = (URL(url).openConnection() as HttpURLConnection).apply {
			instanceFollowRedirects = true
			setRequestProperty("User-Agent", userAgent)
			connect()
		}
		val lastUrl = connection.getHeaderField("Location")
		val html = connection.inputStream?.source()?.use { source ->
			ByteArrayOutputStream().use { stream ->
				val sink = stream.sink().buffer()
				sink.writeAll(source)
				sink.flush()
				stream.toString("UTF-8")
			}
		}
		// The reported URL prefers connection.url, then the Location header, then the requested
		// url.
		return if (html == null) throw Exception("Could not download web page $url")
		else Pair(html!!, connection.url?.toString() ?: lastUrl ?: url)
	}
	
	fun downloadAndScrape(
		context: Context,
		okHttpClient: OkHttpClient,
		pageUrl: String,
		contentParser: AppConfig2,
		pcMode: Boolean
	): Flowable<Pair<String, String>> {
		
		timber.log.Timber.d("WebViewScrapper $instanceId download html then scrapping...$pageUrl")
		val userAgent = if (contentParser.useUAPC) {
			context.getString(R.string.user_agent_string_pc)
		} else {
			context.getString(
				R.string.user_agent_string,
				android.os.Build.VERSION.RELEASE,
				android.os.Build.MODEL,
				android.os.Build.DISPLAY
			)
		}
		
		// Buffered backpressure with subscribeOn io keeps the download off the calling thread;
		// each downloaded pair is flat-mapped through PageLoadMapper into the scraping stream.
		return Flowable.create(
			DownloadAction(
				this@WebViewScrapper,
				okHttpClient,
				pageUrl,
				userAgent
			),
			BackpressureStrategy.BUFFER
		).subscribeOn(Schedulers.io()).flatMap(
			PageLoadMapper(
				this@WebViewScrapper,
				context,
				pageUrl,
				contentParser,
				pcMode
			)
		)
	}
	
	fun scrape(
		ctx: Context,
		pageUrl: String,
		parser: AppConfig2,
		cb: Function4<in String, in String, in String, in Boolean, Unit>
	) {
		timber.log.Timber.d("WebViewScrapper $instanceId scrapping...$pageUrl")
		currentUrl = pageUrl
		// The callback is set before the WebView exists so reports from the first page events find
		// it; this path always configures with pcMode false.
		resultCallback = cb
		configureWebView(ctx, parser, false)
		webView?.let { webView ->
			webView.loadUrl(pageUrl)
		}
	}
	
	companion object {
		var nextId: Int = 0x3E8
		
		fun postResult(scraper: WebViewScrapper, resultObject: String?, parserName: String?) {
			// Null results are dropped. The callback is read now, so a cancel after posting does
			// not stop an already queued task from receiving it.
			if (resultObject != null) {
				val resultCallback = scraper.resultCallback
				scraper.executor.execute(
					ResultRunnable(
						parserName,
						scraper,
						resultCallback,
						resultObject
					)
				)
			}
		}
	}
}
