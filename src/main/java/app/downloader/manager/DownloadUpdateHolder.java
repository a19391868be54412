package app.downloader.manager;

import com.code.app.downloader.model.DownloadUpdate;

public final class DownloadUpdateHolder implements ff.m_2 {
    public final TotalDownloadManager manager;
    public final int downloadId;
    public final DownloadUpdate downloadUpdate;

    public DownloadUpdateHolder(TotalDownloadManager totalDownloadManager, int downloadId, DownloadUpdate downloadUpdate) {
        this.manager = totalDownloadManager;
        this.downloadId = downloadId;
        this.downloadUpdate = downloadUpdate;
    }
}
