/*
 * Continues a rename once the download engine returns the renamed Download: it writes the new
 * title and folder path into the download's extras and asks Fetch to store them. Success goes on
 * to DownloadUpdateCallback, which reloads the list and runs MediaScanAfterRenameAction with the
 * old path. Failure goes to DownloadErrorHandler, which marks the entry ERROR. The same callback
 * and downloadUpdate travel through that chain, so the caller is answered on either path.
 */
package app.downloader.manager;

import com.code.app.downloader.model.DownloadUpdate;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.MutableExtras;

import kotlin.jvm.functions.Function2;

public final class DownloadRenameHandler implements Func<Download> {
    /**
     * Written as the new data_title extra; a null value makes the call throw before anything is
     * stored.
     */
    public final String fileName;
    public final String newFilePath;
    public final TotalDownloadManager manager;
    /**
     * Not read here; passed on so the later step knows the path the file had before the rename.
     */
    public final String oldFilePath;
    public final Function2 callback;
    public final DownloadUpdate downloadUpdate;
    /**
     * Id of the entry as the manager knows it, used by the failure path to find the entry again.
     */
    public final int downloadId;

    public DownloadRenameHandler(String fileName, String newFilePath, TotalDownloadManager totalDownloadManager, String oldFilePath, Function2 callback, DownloadUpdate downloadUpdate, int downloadId) {
        this.fileName = fileName;
        this.newFilePath = newFilePath;
        this.manager = totalDownloadManager;
        this.oldFilePath = oldFilePath;
        this.callback = callback;
        this.downloadUpdate = downloadUpdate;
        this.downloadId = downloadId;
    }

    @Override // Func
    public final void call(Download obj) {
        String fileName = this.fileName;
        String newFilePath = this.newFilePath;
        TotalDownloadManager manager = this.manager;
        String oldFilePath = this.oldFilePath;
        Function2 callback = this.callback;
        DownloadUpdate downloadUpdate = this.downloadUpdate;
        int downloadId = this.downloadId;
        Download newDownload = obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newFilePath, "$newFile");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldFilePath, "$oldFile");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "$callback");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(downloadUpdate, "$downloadUpdate");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newDownload, "newDownload");
        Request request = newDownload.getRequest();
        // The extras are edited in mutable form and then sent with replaceExtras, which is what
        // the engine stores; setExtras only changes the request object held here.
        MutableExtras extras = request.getExtras().toMutableExtras();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fileName, "fileName");
        extras.putString("data_title", fileName);
        extras.putString("data_file_folder_path", newFilePath);
        request.setExtras(extras);
        // The engine call uses the renamed download's id, while the failure path looks the entry
        // up by the captured downloadId.
        manager.getFetch().replaceExtras(newDownload.getId(), extras, new DownloadUpdateCallback(manager, newDownload, oldFilePath, callback, downloadUpdate), new DownloadErrorHandler(callback, downloadUpdate, manager, downloadId));
    }
}
