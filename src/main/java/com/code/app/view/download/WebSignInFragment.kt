/*
 * Hosts a sign-in page in a WebView and closes itself once a committed page shows the session
 * cookie. initViews configures the WebView and loads currentUrl. SignInWebViewClient runs the
 * cookie check on every page commit, while the Chrome client and the HTMLOUT bridge only supply a
 * poster image and log output. onDestroy hands control back through onDismissCallback.
 */
package com.code.app.view.download

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.content.interactor.ContentSource
import app.download.provider.AppConfigHolder
import com.code.app.view.base.BaseFragment
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.RequireLoginInfo
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import timber.log.Timber

/**
 * Sign-in web view.
 *
 * Each time a page becomes visible, the sign-in check of [loginInfo] is run. Once it
 * passes, the sign-in data is saved to [preferences] and the fragment pops itself
 * from the back stack.
 */
class WebSignInFragment : BaseFragment() {

    lateinit var preferences: SharedPreferences
    /**
     * This is loaded only when the views are set up, so it must be set before then; a later change
     * is not loaded.
     */
    var currentUrl: String? = null
    var onDismissCallback: (() -> Unit)? = null

    var loginInfo: RequireLoginInfo? = null
    private val appConfig: AppConfig = AppConfigHolder.appConfig

    override fun getLayoutRes(): Int = R.layout.fragment_web_sign_in

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.javaScriptCanOpenWindowsAutomatically = false
        webView.addJavascriptInterface(ScrapeResultBridge(), "HTMLOUT")
        webView.webViewClient = SignInWebViewClient()
        webView.webChromeClient = SignInChromeClient(requireContext().applicationContext)
        currentUrl?.let { webView.loadUrl(it) }
    }

    private var lastUrl = ""

    /**
     * The view is looked up on each access, and requireView throws if the fragment has no view.
     */
    private val webView: WebView get() = requireView().findViewById<WebView>(R.id.webView)!!

    inner class SignInWebViewClient : WebViewClient() {
        /**
         * Returning true cancels the original request, so only the reload issued here proceeds.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // Keep navigation inside the WebView.
            view.loadUrl(url)
            return true
        }

        override fun onPageCommitVisible(view: WebView, url: String) {
            // Without loginInfo no check is made. Otherwise the page URL, together with the
            // configured cookie names, is tested against the session cookie pattern.
            val info = loginInfo ?: return
            val cookieHelper = ContentSource.CookieHelper
            val urlsToCheck = listOf(url) + info.cookieNames
            if (!cookieHelper.hasSignInCookie(
                            urlsToCheck, info.sessionCookiePattern)) return

            loginInfo?.let { loginInfo ->
                cookieHelper.saveSignInCookies(
                        preferences, loginInfo.cookieNames, loginInfo.sessionCookiePattern)
            }
            // Pop this fragment once signed in.
            if (!isRemoving && !isDetached && !isStateSaved) {
                fragmentManager?.popBackStack()
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
        }
    }

    inner class SignInChromeClient(val appContext: Context) : WebChromeClient() {
        override fun getDefaultVideoPoster(): Bitmap? {
            try {
                // If the drawable cannot be decoded, the error is logged and the WebView's default
                // poster is used.
                return BitmapFactory.decodeResource(appContext.resources,
                        R.drawable.ic_play_circle_filled_black_24dp)
            } catch (t: Throwable) {
                Timber.e(t)
            }
            return super.getDefaultVideoPoster()
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            Timber.d(consoleMessage?.message())
            // Returning true marks the message as handled after it is logged.
            return true
        }
    }

    inner class ScrapeResultBridge {
        /**
         * This runs on a WebView background thread, not the main thread, and only logs the
         * payload.
         */
        @JavascriptInterface
        fun onResult(json: String) {
            // Called from page scripts as `HTMLOUT.onResult(json)`.
            Timber.d("WebViewScapper onParserResult %s", json)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initListeners() {}
    override fun initObservers() {}

    override fun onDestroy() {
        super.onDestroy()
        // The callback is cleared after the call, so it runs at most once and the fragment no
        // longer holds it.
        onDismissCallback?.invoke()
        onDismissCallback = null
    }
}
