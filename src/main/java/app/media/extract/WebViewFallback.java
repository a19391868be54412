/*
 * Error handler for a failed WebView load, mirroring the HTML download fallback in the other
 * direction. It logs the failure, then ends the stream for restricted or storage errors, or for
 * any error when fallbackEnabled is false. A StorageException becomes PageNotFoundException with
 * the same message, or with empty text when the message is null. Any other error retries the same
 * URL through fetchMedia with false as the last argument.
 */
package app.media.extract;

import app.config.AppConfig2;
import com.code.domain.app.model.ContentSelector;
import errors.RestrictedException;
import exceptions.StorageException;
import app.exception.PageNotFoundException;
import io.reactivex.rxjava3.core.Flowable;
import kotlin.jvm.internal.Intrinsics;

public final class WebViewFallback implements io.reactivex.rxjava3.functions.Function {
    public final boolean fallbackEnabled;
    public final PinterestService service;
    public final String mediaUrl;
    public final ContentSelector selector;
    public final AppConfig2 parser;

    public WebViewFallback(boolean fallbackEnabled, PinterestService owner, String mediaUrl, ContentSelector selector, AppConfig2 parser) {
        this.fallbackEnabled = fallbackEnabled;
        this.service = owner;
        this.mediaUrl = mediaUrl;
        this.selector = selector;
        this.parser = parser;
    }

    @Override
    public final Object apply(Object obj) {
        boolean fallbackEnabled = this.fallbackEnabled;
        PinterestService owner = this.service;
        String mediaUrl = this.mediaUrl;
        ContentSelector selector = this.selector;
        AppConfig2 parser = this.parser;
        Throwable th = (Throwable) obj;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(mediaUrl, "$mediaUrl");
        Intrinsics.checkNotNullParameter(selector, "$selector");
        Intrinsics.checkNotNullParameter(parser, "$parser");
        Intrinsics.checkNotNullParameter(th, "error");
        timber.log.Timber.d(new StringBuilder("PinterestService try using webview load fail ").append(th.getMessage()).toString());
        // These errors, or any error at all with the fallback off, end the stream instead of
        // triggering another fetch.
        if ((th instanceof RestrictedException) || (th instanceof StorageException) || !fallbackEnabled) {
            if (th instanceof StorageException) {
                String message = th.getMessage();
                th = new PageNotFoundException(message != null ? message : "");
            }
            return Flowable.error(th);
        }
        // This is reached only with the fallback enabled and a non-restricted, non-storage error.
        // The direct fetch then replaces the failed WebView stream.
        return owner.fetchMedia(mediaUrl, selector, parser, false);
    }
}
