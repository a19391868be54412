package app.scrape;

import emitters.StreamCreate;

import errors.OperationException;

import kotlin.Pair;

import logging.Logger;

import okhttp3.OkHttpClient;

import streams.StreamEmitter;
import streams.StreamSource;

/**
 * Single source that fetches page html and emits a pair of the html and the final url.
 */
public final class DownloadAction implements StreamSource {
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
    public final void subscribe(StreamEmitter streamEmitter) {
        Pair pair;
        WebViewScrapper webViewScrapper = this.owner;
        OkHttpClient client = this.okHttpClient;
        String pageUrl = this.pageUrl;
        String userAgent = this.userAgent;
        StreamCreate.SingleEmitterImpl emitter = (StreamCreate.SingleEmitterImpl) streamEmitter;
        if (!emitter.isDisposed()) {
            try {
                try {
                    // Any Throwable from downloadPage, not only I/O errors, triggers the fetchPage
                    // fallback. A failure there goes to the outer catch.
                    pair = webViewScrapper.downloadPage(client, pageUrl, userAgent);
                } catch (Throwable downloadError) {
                    // Falls back to fetchPage when the OkHttp download fails.
                    pair = webViewScrapper.fetchPage(pageUrl, userAgent);
                }
                // An empty url keeps the previous currentUrl.
                if (((CharSequence) pair.getSecond()).length() > 0) {
                    webViewScrapper.currentUrl = (String) pair.getSecond();
                }
                Logger logger = Logger.INSTANCE;
                logger.debug("WebViewScrapper download html okhtt/okio success " + ((String) pair.getFirst()).length() + " # " + webViewScrapper.currentUrl);
                // The download can be slow, so disposal is checked again before emitting.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(pair);
                    emitter.onComplete();
                }
            } catch (Throwable error) {
                Logger.INSTANCE.error(error);
                if (!emitter.isDisposed()) {
                    // Errors raised while delivering onError are logged and dropped, so subscribe
                    // never throws back to the caller.
                    try {
                        emitter.onError(error);
                    } catch (OperationException operationException) {
                        Logger.INSTANCE.error(operationException);
                    } catch (Throwable emitError) {
                        Logger.INSTANCE.error(emitError);
                    }
                }
            }
        }
    }
}
