/*
 * Runs after the engine has stored new extras for a renamed download: it reloads the manager's
 * download list and passes the result to MediaScanAfterRenameAction with the renamed download, its
 * old file path, the caller's callback and the entry. The Download the engine hands in is only
 * null-checked; the captured newDownload is the one passed on.
 */
package app.downloader.manager;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;
import com.code.app.downloader.model.SortOrder;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.Func;

import kotlin.jvm.functions.Function2;

public final class DownloadUpdateCallback implements Func<Download> {
    public final TotalDownloadManager manager;
    public final Download newDownload;
    /**
     * Path before the rename, kept only for the follow-up action.
     */
    public final String oldFile;
    public final Function2 callback;
    public final DownloadUpdate downloadUpdate;

    public DownloadUpdateCallback(TotalDownloadManager totalDownloadManager, Download newDownload, String oldFile, Function2 callback, DownloadUpdate downloadUpdate) {
        this.manager = totalDownloadManager;
        this.newDownload = newDownload;
        this.oldFile = oldFile;
        this.callback = callback;
        this.downloadUpdate = downloadUpdate;
    }

    @Override // Func
    public final void call(Download obj) {
        TotalDownloadManager manager = this.manager;
        Download newDownload = this.newDownload;
        String oldFile = this.oldFile;
        Function2 callback = this.callback;
        DownloadUpdate downloadUpdate = this.downloadUpdate;
        Download it = obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newDownload, "$newDownload");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldFile, "$oldFile");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$callback");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(downloadUpdate, "$downloadUpdate");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        // Queries from offset 0 with limit Integer.MAX_VALUE, newest first, so the whole list is
        // loaded as one page before the follow-up action runs.
        manager.queryDownloads(false, 0, Integer.MAX_VALUE, SortOrder.CREATED_DESC, DownloadStatus.UNKNOWN, -1, new MediaScanAfterRenameAction(manager, newDownload, oldFile, callback, downloadUpdate));
    }
}
