/*
 * Last-resort error handler for the JSON data path built in HtmlContentResolver. It logs the
 * failure, then ends the stream for restricted or storage errors, turning a StorageException into
 * PageNotFoundException with the same message. Every other error switches to a direct fetch of the
 * same URL, with true as the last argument. The highlight flag on the selector chooses between
 * fetchMedia and fetchMediaWithWebView, the same choice HtmlContentResolver makes when there is no
 * userId.
 */
package app.media.extract;

import app.config.AppConfig2;
import com.code.domain.app.model.ContentSelector;
import errors.RestrictedException;
import exceptions.StorageException;
import app.exception.PageNotFoundException;
import io.reactivex.rxjava3.core.Flowable;
import kotlin.jvm.internal.Intrinsics;

public final class JsonFallbackHandler implements io.reactivex.rxjava3.functions.Function {
    public final ContentSelector contentSelector;
    public final PinterestService service;
    public final String mediaUrl;
    public final AppConfig2 contentParser;

    public JsonFallbackHandler(ContentSelector contentSelector, PinterestService service, String mediaUrl, AppConfig2 contentParser) {
        this.contentSelector = contentSelector;
        this.service = service;
        this.mediaUrl = mediaUrl;
        this.contentParser = contentParser;
    }

    @Override
    public final Object apply(Object obj) {
        ContentSelector contentSelector = this.contentSelector;
        PinterestService this$0 = this.service;
        String mediaUrl = this.mediaUrl;
        AppConfig2 contentParser = this.contentParser;
        Throwable th = (Throwable) obj;
        Intrinsics.checkNotNullParameter(contentSelector, "$contentSelector");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(mediaUrl, "$mediaUrl");
        Intrinsics.checkNotNullParameter(contentParser, "$contentParser");
        Intrinsics.checkNotNullParameter(th, "error");
        timber.log.Timber.d(new StringBuilder("PinterestService try using json data fail ").append(th.getMessage()).toString());
        // There is no enable flag here, unlike the HTML and WebView fallbacks. Any error other
        // than these two types always leads to another fetch attempt.
        if ((th instanceof RestrictedException) || (th instanceof StorageException)) {
            if (th instanceof StorageException) {
                // A null message is replaced by an empty string before it is wrapped.
                String message = th.getMessage();
                th = new PageNotFoundException(message != null ? message : "");
            }
            return Flowable.error(th);
        } else if (contentSelector.isDownloadHighlight()) {
            return this$0.fetchMedia(mediaUrl, contentSelector, contentParser, true);
        } else {
            return this$0.fetchMediaWithWebView(mediaUrl, contentSelector, contentParser, true);
        }
    }
}
