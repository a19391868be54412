package app.scrape;

import android.webkit.WebView;

/**
 * Kind 0 hands a page event and its script result to the ScraperWebViewClient (the library's other
 * kind is left out).
 */
public final class WebViewRunnable implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The argument order must match the casts in run() for the given kind; a mismatch only fails,
     * with ClassCastException, when run.
     */
    public WebViewRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WebViewScrapper.ScraperWebViewClient scraperWebViewClient = (WebViewScrapper.ScraperWebViewClient) this.first;
                WebView webView = (WebView) this.second;
                String pageEvent = (String) this.third;
                String script = (String) this.fourth;
                scraperWebViewClient.evaluateResult(webView, pageEvent, script);
                return;
        }
    }
}
