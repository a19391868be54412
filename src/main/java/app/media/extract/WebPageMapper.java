package app.media.extract;

import app.codec.AdLoadListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 hands the incoming stream to handleError under the "web" tag. Every other mode builds a
 * response loader from the input.
 */
public final class WebPageMapper implements cg.d_2 {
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
                zf.b_2 flowable = (zf.b_2) obj;
                Intrinsics.checkNotNullParameter(pinterestService, "this$0");
                Intrinsics.checkNotNullExpressionValue(flowable, "it");
                return pinterestService.handleError(flowable, "web");
            }
            // Any mode other than 0 lands here. The input must be a String or the cast throws.
            default: {
                PinterestService pinterestService2 = this.service;
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(pinterestService2, "this$0");
                return zf.b_2.e(new AdLoadListener(new PinterestResponseParser(pinterestService2, str), 9), 5);
            }
        }
    }
}
