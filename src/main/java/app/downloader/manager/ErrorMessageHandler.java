package app.downloader.manager;

import android.content.Context;

public final class ErrorMessageHandler implements ff.n_2 {
    public final TotalDownloadManager manager;
    public final int notificationId;

    public ErrorMessageHandler(TotalDownloadManager totalDownloadManager, int notificationId) {
        this.manager = totalDownloadManager;
        this.notificationId = notificationId;
    }

    @Override // ff.n_2
    public final void e(Object obj) {
        TotalDownloadManager manager = this.manager;
        int notificationId = this.notificationId;
        we.a_2 it = (we.a_2) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        Context context = manager.context;
        if (context != null) {
            new e0.t_2(context).b(notificationId);
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
    }
}
