package app.downloader.manager;

import com.code.app.downloader.model.DownloadUpdate;

public final class DownloadRenameHandler implements ff.n_2 {
    public final String fileName;
    public final String newFilePath;
    public final TotalDownloadManager manager;
    public final String oldFilePath;
    public final gh.p_2 callback;
    public final DownloadUpdate downloadUpdate;
    public final int downloadId;

    public DownloadRenameHandler(String fileName, String newFilePath, TotalDownloadManager totalDownloadManager, String oldFilePath, gh.p_2 callback, DownloadUpdate downloadUpdate, int downloadId) {
        this.fileName = fileName;
        this.newFilePath = newFilePath;
        this.manager = totalDownloadManager;
        this.oldFilePath = oldFilePath;
        this.callback = callback;
        this.downloadUpdate = downloadUpdate;
        this.downloadId = downloadId;
    }

    @Override // ff.n_2
    public final void e(Object obj) {
        String fileName = this.fileName;
        String newFilePath = this.newFilePath;
        TotalDownloadManager manager = this.manager;
        String oldFilePath = this.oldFilePath;
        gh.p_2 callback = this.callback;
        DownloadUpdate downloadUpdate = this.downloadUpdate;
        int downloadId = this.downloadId;
        we.a_2 newDownload = (we.a_2) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newFilePath, "$newFile");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldFilePath, "$oldFile");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$callback");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(downloadUpdate, "$downloadUpdate");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newDownload, "newDownload");
        we.q request = newDownload.x();
        ff.r_2 extras = request.getExtras().g();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fileName, "fileName");
        extras.j("data_title", fileName);
        extras.j("data_file_folder_path", newFilePath);
        request.f(extras);
        manager.getFetch().a(newDownload.getId(), extras, new DownloadUpdateCallback(manager, newDownload, oldFilePath, callback, downloadUpdate), new DownloadErrorHandler(callback, downloadUpdate, manager, downloadId));
    }
}
