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
 * Serves several callback interfaces. What receiver and argument hold depends on the method
 * called, and each cast throws if they do not match.
 */
public final class ProxyCallbackAdapter implements cg.d_2, a8.b_2.a_2, ea.o_2.a_2, ea.o_2.b_2 {
    public final int kind;
    public final Object receiver;
    public final Object argument;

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
        // The URL is rewritten before mapping, so the mapper sees the replaced URL.
        result.setUrl(this$0.applyReplacements(result.getUrl(), parser));
        return mapper.c(result);
    }

    @Override
    public final void b(Object obj, ea.k_2 flags) {
        e8.d0 collector = (e8.d0) this.receiver;
        e8.b_2 listener = (e8.b_2) obj;
        SparseArray<e8.b_2.a_2> eventTimes = collector.e;
        SparseArray array = new SparseArray<>(flags.c());
        for (int i = 0; i < flags.c(); i++) {
            int flag = flags.b(i);
            e8.b_2.a_2 eventTime = eventTimes.get(flag);
            // Every flag must have a recorded event time. A missing one throws
            // NullPointerException.
            Objects.requireNonNull(eventTime);
            array.append(flag, eventTime);
        }
        listener.h0();
    }

    @Override
    public final void c(Object obj) {
        // Kinds 2 and 4 pick their own listener call, and every other kind falls through to o0.
        switch (this.kind) {
            case 2:
                ((e8.b_2) obj).k0();
                return;
            case 4:
                ((e8.b_2) obj).e0();
                return;
            default:
                ((e8.b_2) obj).o0();
                return;
        }
    }

    @Override
    public final Object p() {
        y7.j_2 uploader = (y7.j_2) this.receiver;
        Map map = (Map) this.argument;
        Objects.requireNonNull(uploader);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            // Each value must be an Integer and each key a String. A null value fails on unboxing.
            uploader.i.p(((Integer) entry.getValue()).intValue(), w7.c_2.a_2.INVALID_PAYLOD, (String) entry.getKey());
        }
        // Always returns null.
        return null;
    }
}
