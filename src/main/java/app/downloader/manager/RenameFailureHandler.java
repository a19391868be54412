package app.downloader.manager;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;

import java.io.File;

public final class RenameFailureHandler implements ff.n_2 {
    public final gh.p_2 callback;
    public final DownloadUpdate downloadUpdate;
    public final TotalDownloadManager manager;
    public final int downloadId;
    public final String newFile;

    public RenameFailureHandler(gh.p_2 callback, DownloadUpdate downloadUpdate, TotalDownloadManager totalDownloadManager, int downloadId, String newFile) {
        this.callback = callback;
        this.downloadUpdate = downloadUpdate;
        this.manager = totalDownloadManager;
        this.downloadId = downloadId;
        this.newFile = newFile;
    }

    @Override // ff.n_2
    public final void e(Object obj) {
        we.c_2 error = (we.c_2) obj;
        gh.p_2 callback = this.callback;
        DownloadUpdate downloadUpdate = this.downloadUpdate;
        TotalDownloadManager manager = this.manager;
        int downloadId = this.downloadId;
        String newFile = this.newFile;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$callback");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(downloadUpdate, "$downloadUpdate");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newFile, "$newFile");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        timber.log.Timber.e(error.a());
        callback.o(downloadUpdate, null);
        DownloadUpdate update = manager.findUpdate(downloadId);
        if (update != null) {
            StringBuilder message = android.support.v4.media.d_2.f("Could not rename file to ");
            message.append(new File(newFile).getName());
            update.setError(new Exception(message.toString(), error.a()));
            TotalDownloadManager.dispatchStatus(manager, DownloadStatus.ERROR, update);
        }
    }
}
