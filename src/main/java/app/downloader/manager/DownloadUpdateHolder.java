package app.downloader.manager;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;
import com.code.app.downloader.model.SortOrder;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.Func2;

public final class DownloadUpdateHolder implements Func2<Download> {
    public final TotalDownloadManager manager;
    public final int downloadId;
    public final DownloadUpdate downloadUpdate;

    public DownloadUpdateHolder(TotalDownloadManager totalDownloadManager, int downloadId, DownloadUpdate downloadUpdate) {
        this.manager = totalDownloadManager;
        this.downloadId = downloadId;
        this.downloadUpdate = downloadUpdate;
    }

    /**
     * The result of a retry: the download queued again, or null when the engine does not know the
     * id, which marks the entry failed.
     */
    @Override
    public final void call(Download download) {
        if (download == null) {
            if (downloadUpdate != null) {
                manager.updateStatus(DownloadStatus.ERROR, downloadUpdate);
            }
            return;
        }
        manager.queryDownloads(false, 0, Integer.MAX_VALUE, SortOrder.CREATED_DESC, DownloadStatus.UNKNOWN, -1, null);
        if (downloadUpdate != null) {
            downloadUpdate.setRetried(true);
            manager.updateStatus(DownloadStatus.QUEUED, downloadUpdate);
        }
        // Download ids double as the ids of their failure notifications.
        new ErrorMessageHandler(manager, downloadId).call(download);
    }
}
