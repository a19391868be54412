/*
 * Blocks ad traffic in a WebView by checking each requested or navigated URL with AdBlocker, then
 * either serving an empty response in place of the resource or cancelling the navigation. All four
 * callbacks read softPrepare from the parser of the ScraperWebViewClient this instance is cast to,
 * so the client must be that subclass or the cast throws.
 */
package app.adblock

import android.annotation.TargetApi
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.scrape.WebViewScrapper

// Ads are blocked only while the owning scrapper is not in soft-prepare mode.
open class AdBlockWebViewClient : WebViewClient() {

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return when {
            // A null URL becomes an empty string, which cannot be parsed as a URL, so isAdUrl
            // checks an empty host and answers false.
            !(this as WebViewScrapper.ScraperWebViewClient).parser.softPrepare && AdBlocker.isAdUrl(url ?: "") -> {
                AdBlocker.emptyResponse()
            }
            else -> super.shouldInterceptRequest(view, url)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Returning true cancels the navigation; false lets the WebView load the page as usual.
        return !(this as WebViewScrapper.ScraperWebViewClient).parser.softPrepare && AdBlocker.isAdUrl(url ?: "")
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return when {
            // The request-based overloads make the same check on the request's URL.
            !(this as WebViewScrapper.ScraperWebViewClient).parser.softPrepare && AdBlocker.isAdUrl(request.url.toString()) -> true
            else -> false
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        return when {
            !(this as WebViewScrapper.ScraperWebViewClient).parser.softPrepare && AdBlocker.isAdUrl(request.url.toString()) -> {
                AdBlocker.emptyResponse()
            }
            else -> super.shouldInterceptRequest(view, request)
        }
    }

}
