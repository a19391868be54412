package app.downloader.manager;

import com.code.app.downloader.model.DownloadUpdate;

public final class DownloadUpdateCallback implements ff.n_2 {
    public final TotalDownloadManager manager;
    public final we.a_2 newDownload;
    public final String oldFile;
    public final gh.p_2 callback;
    public final DownloadUpdate downloadUpdate;

    public DownloadUpdateCallback(TotalDownloadManager totalDownloadManager, we.a_2 newDownload, String oldFile, gh.p_2 callback, DownloadUpdate downloadUpdate) {
        this.manager = totalDownloadManager;
        this.newDownload = newDownload;
        this.oldFile = oldFile;
        this.callback = callback;
        this.downloadUpdate = downloadUpdate;
    }

    @Override // ff.n_2
    public final void e(Object obj) {
        TotalDownloadManager manager = this.manager;
        we.a_2 newDownload = this.newDownload;
        String oldFile = this.oldFile;
        gh.p_2 callback = this.callback;
        DownloadUpdate downloadUpdate = this.downloadUpdate;
        we.a_2 it = (we.a_2) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newDownload, "$newDownload");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldFile, "$oldFile");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$callback");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(downloadUpdate, "$downloadUpdate");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        TotalDownloadManager.fetchDownloads$default(manager, false, 0, Integer.MAX_VALUE, new MediaScanAfterRenameAction(manager, newDownload, oldFile, callback, downloadUpdate), 56);
    }
}
