/*
 * Emits one page to a Flowable as a pair of HTML and final URL. subscribe() downloads the page
 * through the owner scrapper with OkHttp and falls back to its fetchPage path on any error. It
 * records a non-empty final URL in the owner's currentUrl, then emits the pair and completes.
 * Failures from the fallback or from later steps are logged and sent as onError, unless the
 * subscriber has cancelled.
 */
package app.scrape;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.exceptions.UndeliverableException;

import kotlin.Pair;

import logging.Logger;

import okhttp3.OkHttpClient;

public final class DownloadAction implements FlowableOnSubscribe<Pair<String, String>> {
    public final WebViewScrapper owner;
    public final OkHttpClient okHttpClient;
    public final String pageUrl;
    public final String userAgent;

    public DownloadAction(WebViewScrapper webViewScrapper, OkHttpClient okHttpClient, String pageUrl, String userAgent) {
        this.owner = webViewScrapper;
        this.okHttpClient = okHttpClient;
        this.pageUrl = pageUrl;
        this.userAgent = userAgent;
    }

    @Override
    public final void subscribe(FlowableEmitter<Pair<String, String>> emitter) {
        Pair pair;
        WebViewScrapper webViewScrapper = this.owner;
        OkHttpClient client = this.okHttpClient;
        String pageUrl = this.pageUrl;
        String userAgent = this.userAgent;
        if (!emitter.isCancelled()) {
            try {
                try {
                    pair = webViewScrapper.downloadPage(client, pageUrl, userAgent);
                } catch (Throwable downloadError) {
                    // Falls back to fetchPage when the OkHttp download fails.
                    pair = webViewScrapper.fetchPage(pageUrl, userAgent);
                }
                // An empty second value leaves the owner's previous currentUrl in place, and the
                // log line then shows that older URL.
                if (((CharSequence) pair.getSecond()).length() > 0) {
                    webViewScrapper.currentUrl = (String) pair.getSecond();
                }
                Logger logger = Logger.INSTANCE;
                logger.debug("WebViewScrapper download html okhtt/okio success " + ((String) pair.getFirst()).length() + " # " + webViewScrapper.currentUrl);
                // Cancellation is checked again after the blocking download, so no item is emitted
                // to a subscriber that has since cancelled.
                if (!emitter.isCancelled()) {
                    emitter.onNext(pair);
                    emitter.onComplete();
                }
            } catch (Throwable error) {
                Logger.INSTANCE.error(error);
                if (!emitter.isCancelled()) {
                    try {
                        // onError is wrapped because delivering it can throw; any such error is
                        // only logged.
                        emitter.onError(error);
                    } catch (UndeliverableException operationException) {
                        Logger.INSTANCE.error(operationException);
                    } catch (Throwable emitError) {
                        Logger.INSTANCE.error(emitError);
                    }
                }
            }
        }
    }
}
