package app.media.extract;

/**
 * Id 0 passes the single to handleError labelled "downloaded html". Every other id labels it "json
 * data".
 */
public final class ResponseHandler implements cg.d_2 {
    public final int $r8$classId;
    public final PinterestService f$0;

    public ResponseHandler(PinterestService pinterestService, int classId) {
        this.$r8$classId = classId;
        this.f$0 = pinterestService;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.$r8$classId) {
            case 0: {
                PinterestService service = this.f$0;
                zf.b_2 single = (zf.b_2) obj;
                return service.handleError(single, "downloaded html");
            }
            default: {
                PinterestService service = this.f$0;
                zf.b_2 single = (zf.b_2) obj;
                return service.handleError(single, "json data");
            }
        }
    }
}
