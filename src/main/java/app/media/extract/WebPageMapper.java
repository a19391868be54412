/*
 * Rx function with two modes. Mode 0 passes a Flowable to the service's handleError with the tag
 * web. Any other mode turns a page string into a Flowable driven by a PinterestResponseParser,
 * which is how ManifestFilter uses it with mode 1.
 */
package app.media.extract;

import app.codec.AdLoadListener;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import kotlin.jvm.internal.Intrinsics;

public final class WebPageMapper implements io.reactivex.rxjava3.functions.Function {
    public final int mode;
    public final PinterestService service;

    public WebPageMapper(PinterestService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                PinterestService pinterestService = this.service;
                Flowable flowable = (Flowable) obj;
                Intrinsics.checkNotNullParameter(pinterestService, "this$0");
                Intrinsics.checkNotNullExpressionValue(flowable, "it");
                return pinterestService.handleError(flowable, "web");
            }
            default: {
                PinterestService pinterestService2 = this.service;
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(pinterestService2, "this$0");
                // LATEST backpressure keeps only the newest undelivered response if the downstream
                // flatMap is slow.
                return Flowable.create(new AdLoadListener(new PinterestResponseParser(pinterestService2, str), 9), BackpressureStrategy.LATEST);
            }
        }
    }
}
