package app.downloader.manager;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;

public final class DownloadErrorHandler implements ff.n_2 {
    public final gh.p_2 callback;
    public final DownloadUpdate downloadUpdate;
    public final TotalDownloadManager manager;
    public final int downloadId;

    public DownloadErrorHandler(gh.p_2 callback, DownloadUpdate downloadUpdate, TotalDownloadManager totalDownloadManager, int downloadId) {
        this.callback = callback;
        this.downloadUpdate = downloadUpdate;
        this.manager = totalDownloadManager;
        this.downloadId = downloadId;
    }

    @Override // ff.n_2
    public final void e(Object obj) {
        we.c_2 error = (we.c_2) obj;
        gh.p_2 callback = this.callback;
        DownloadUpdate downloadUpdate = this.downloadUpdate;
        TotalDownloadManager manager = this.manager;
        int downloadId = this.downloadId;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$callback");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(downloadUpdate, "$downloadUpdate");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        timber.log.Timber.e(error.a());
        callback.o(downloadUpdate, null);
        DownloadUpdate update = manager.findUpdate(downloadId);
        if (update != null) {
            update.setError(error.a());
            TotalDownloadManager.dispatchStatus(manager, DownloadStatus.ERROR, update);
        }
    }
}
