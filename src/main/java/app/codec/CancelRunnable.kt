package app.codec

import app.scrape.WebViewScrapper

/**
 * Posted to the main thread by WebViewScrapper.cancel: stops and destroys the scrapper's WebView
 * and lets its result threads end. [kind] is the id under which the scrapper posts it.
 */
class CancelRunnable(val scrapper: WebViewScrapper, val kind: Int) : Runnable {
    override fun run() {
        scrapper.webView?.let { webView ->
            webView.stopLoading()
            webView.destroy()
        }
        scrapper.webView = null
        scrapper.executor.shutdown()
    }
}
