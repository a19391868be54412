/*
 * Wraps WebViewResultMapper.map as an RxJava Function, so a stream of WebViewResult values can be
 * mapped in place.
 */
package app.media.extract;

import app.media.WebViewResultMapper;
import com.code.data.model.webview.WebViewResult;

public final class ResultConverter implements io.reactivex.rxjava3.functions.Function {
    public final int $r8$classId;
    public final WebViewResultMapper f$0;

    public ResultConverter(WebViewResultMapper webViewResultMapper, int classId) {
        this.$r8$classId = classId;
        this.f$0 = webViewResultMapper;
    }

    @Override
    public final Object apply(Object obj) {
        // The switch has only a default branch, so the class id never changes the behaviour.
        switch (this.$r8$classId) {
            default:
                return this.f$0.map((WebViewResult) obj);
        }
    }
}
