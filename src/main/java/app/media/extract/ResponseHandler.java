/*
 * Adapts PinterestService.handleError to an RxJava Function. It tags the Flowable it receives with
 * a label chosen by the class id.
 */
package app.media.extract;

import io.reactivex.rxjava3.core.Flowable;

public final class ResponseHandler implements io.reactivex.rxjava3.functions.Function {
    public final int $r8$classId;
    public final PinterestService f$0;

    public ResponseHandler(PinterestService pinterestService, int classId) {
        this.$r8$classId = classId;
        this.f$0 = pinterestService;
    }

    @Override
    public final Object apply(Object obj) {
        // Id 0 labels the stream as downloaded HTML. Every other id, not just 1, falls to the JSON
        // data label.
        switch (this.$r8$classId) {
            case 0: {
                PinterestService service = this.f$0;
                Flowable single = (Flowable) obj;
                return service.handleError(single, "downloaded html");
            }
            default: {
                PinterestService service = this.f$0;
                Flowable single = (Flowable) obj;
                return service.handleError(single, "json data");
            }
        }
    }
}
