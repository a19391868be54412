/*
 * Resolves one input page string into a media stream for a pin. It first asks the service for a
 * pin id, and with none it goes straight to the WebView fetch on the untouched input with false as
 * the last argument. With an id, it rebuilds the URL from the selector's pattern or a default pin
 * template. Without a userId in the config it then calls fetchMedia or fetchMediaWithWebView
 * directly, chosen by highlight mode. Otherwise it runs a JSON data request whose output passes
 * through ManifestFilter, a retry handler and finally JsonFallbackHandler, which catches whatever
 * errors remain.
 */
package app.media.extract;

import app.config.AppConfig2;
import app.codec.UrlResultHandlerHolder;
import io.reactivex.rxjava3.core.Flowable;
import kotlin.jvm.internal.Ref;
import com.code.domain.app.model.ContentPattern;
import com.code.domain.app.model.ContentSelector;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

/**
 * Holds the service, selector, input URL and config that apply needs, so one instance can be
 * handed to an Rx operator as a function from the page string to a stream.
 */
public final class HtmlContentResolver implements io.reactivex.rxjava3.functions.Function {
    public final PinterestService service;
    public final ContentSelector contentSelector;
    public final String mediaUrl;
    public final AppConfig2 contentParser;

    public HtmlContentResolver(PinterestService service, ContentSelector contentSelector, String mediaUrl, AppConfig2 contentParser) {
        this.service = service;
        this.contentSelector = contentSelector;
        this.mediaUrl = mediaUrl;
        this.contentParser = contentParser;
    }

    @Override
    public final Object apply(Object obj) {
        PinterestService this$0 = this.service;
        ContentSelector contentSelector = this.contentSelector;
        String mediaUrl = this.mediaUrl;
        AppConfig2 contentParser = this.contentParser;
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(contentSelector, "$contentSelector");
        Intrinsics.checkNotNullParameter(mediaUrl, "$mediaUrl");
        Intrinsics.checkNotNullParameter(contentParser, "$contentParser");
        Intrinsics.checkNotNullExpressionValue(str, "it");
        String extractPinId = this$0.extractPinId(str, contentSelector);
        // A missing or empty id skips URL rebuilding and the JSON path entirely, so the WebView
        // fetch gets the original input rather than a pin URL.
        if (extractPinId == null || extractPinId.length() == 0) {
            return this$0.fetchMediaWithWebView(mediaUrl, contentSelector, contentParser, false);
        } else if (extractPinId == null || extractPinId.length() == 0) {
            str = str;
        } else {
            ContentPattern pattern = contentSelector.getPattern();
            String patDirUrl = pattern != null ? pattern.getPatDirUrl() : null;
            if (patDirUrl == null) {
                patDirUrl = "https://www.pinterest.com/pin/%s/";
            }
            String format = String.format(patDirUrl, Arrays.copyOf(new Object[]{extractPinId}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            str = format;
        }
        // An empty or null userId means the JSON request is not tried at all. The rebuilt URL goes
        // to fetchMedia when the selector asks for highlight download and to fetchMediaWithWebView
        // otherwise, both with true as the last argument.
        String str2 = contentParser.userId;
        if (str2 == null || str2.length() == 0) {
            if (contentSelector.isDownloadHighlight()) {
                return this$0.fetchMedia(str, contentSelector, contentParser, true);
            }
            return this$0.fetchMediaWithWebView(str, contentSelector, contentParser, true);
        }
        // The same holder is passed to both the request and the cancel handler, so anything the
        // request puts into it can be reached when the stream is cancelled.
        Ref.ObjectRef jsonRef = new Ref.ObjectRef();
        JsonDataRequest request = new JsonDataRequest(contentParser, jsonRef, this$0, str);
        Flowable jsonData;
        // Failures thrown while building the request are turned into an error Flowable instead of
        // escaping apply. That way they still reach JsonFallbackHandler through onErrorResumeNext,
        // just like errors emitted later.
        try {
            jsonData = request.invoke();
        } catch (Throwable e) {
            jsonData = Flowable.error(e);
            Intrinsics.checkNotNullExpressionValue(jsonData, "{\n            Flowable.error(e)\n        }");
        }
        // Order matters here: errors from the request or from ManifestFilter go first to the retry
        // handler. Only errors that retryWhen lets through reach JsonFallbackHandler, which may
        // then try other fetch paths.
        Flowable result = jsonData.doOnCancel(new UrlResultHandlerHolder(jsonRef, 6)).flatMap(new ManifestFilter(contentParser, this$0, str, contentSelector)).retryWhen(new ResponseHandler(this$0, 1)).onErrorResumeNext(new JsonFallbackHandler(contentSelector, this$0, str, contentParser));
        Intrinsics.checkNotNullExpressionValue(result, "private fun getJsonDataF\u2026        }\n        }\n    }");
        return result;
    }
}
