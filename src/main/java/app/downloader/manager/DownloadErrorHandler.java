/*
 * Handles a failed download engine request for an entry by logging the throwable, telling the
 * caller it got no result, and then marking the entry the manager holds under downloadId as ERROR
 * with that throwable. DownloadRenameHandler hands it in as the failure path of replaceExtras.
 */
package app.downloader.manager;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2core.Func;

import kotlin.jvm.functions.Function2;

public final class DownloadErrorHandler implements Func<Error> {
    public final Function2 callback;
    public final DownloadUpdate downloadUpdate;
    public final TotalDownloadManager manager;
    public final int downloadId;

    public DownloadErrorHandler(Function2 callback, DownloadUpdate downloadUpdate, TotalDownloadManager totalDownloadManager, int downloadId) {
        this.callback = callback;
        this.downloadUpdate = downloadUpdate;
        this.manager = totalDownloadManager;
        this.downloadId = downloadId;
    }

    @Override // Func
    public final void call(Error error) {
        Function2 callback = this.callback;
        DownloadUpdate downloadUpdate = this.downloadUpdate;
        TotalDownloadManager manager = this.manager;
        int downloadId = this.downloadId;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$callback");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(downloadUpdate, "$downloadUpdate");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        timber.log.Timber.e(error.getThrowable());
        // The callback gets a null second argument before the status change, so it is notified
        // even when no entry is found.
        callback.invoke(downloadUpdate, null);
        // Looked up again by id rather than using the captured downloadUpdate, so the status lands
        // on the entry the manager holds now; if none exists, only the log and callback run.
        DownloadUpdate update = manager.findDownload(downloadId);
        if (update != null) {
            update.setError(error.getThrowable());
            manager.updateStatus(DownloadStatus.ERROR, update);
        }
    }
}
