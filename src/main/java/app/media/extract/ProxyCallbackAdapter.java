/*
 * Maps a WebView scraping result to the app's media model. It first rewrites the result's URL with
 * the service's applyReplacements under the given config, then hands the changed result to the
 * service's webViewResultMapper. The result object is changed in place before mapping.
 */
package app.media.extract;

import android.util.SparseArray;

import app.config.AppConfig2;
import app.media.WebViewResultMapper;
import com.code.data.model.webview.WebViewResult;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Maps a scraped Pinterest result to a MediaFile after the URL replacements (the library
 * callbacks merged into it are left out).
 */
public final class ProxyCallbackAdapter implements io.reactivex.rxjava3.functions.Function {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    /**
     * receiver must be a PinterestService and argument an AppConfig2; apply casts them without
     * checks.
     */
    public ProxyCallbackAdapter(Object obj, Object obj2, int p) {
        this.kind = p;
        this.receiver = obj;
        this.argument = obj2;
    }

    @Override
    public final Object apply(Object obj) {
        PinterestService this$0 = (PinterestService) this.receiver;
        AppConfig2 parser = (AppConfig2) this.argument;
        WebViewResult result = (WebViewResult) obj;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(parser, "$parser");
        WebViewResultMapper mapper = this$0.webViewResultMapper;
        // The URL is replaced on the result itself before mapping, so the mapper only ever sees
        // the rewritten URL.
        result.setUrl(this$0.applyReplacements(result.getUrl(), parser));
        return mapper.map(result);
    }
}
