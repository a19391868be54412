/*
 * Cancels the notification whose id is notificationId once the engine reports a download, using
 * the manager's context. DownloadUpdateHolder creates it with the download id as that notification
 * id after a retry is queued.
 */
package app.downloader.manager;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.Func;

public final class ErrorMessageHandler implements Func<Download> {
    public final TotalDownloadManager manager;
    /**
     * Must equal the id the notification was posted with; otherwise nothing is cancelled.
     */
    public final int notificationId;

    public ErrorMessageHandler(TotalDownloadManager totalDownloadManager, int notificationId) {
        this.manager = totalDownloadManager;
        this.notificationId = notificationId;
    }

    @Override // Func
    public final void call(Download obj) {
        TotalDownloadManager manager = this.manager;
        int notificationId = this.notificationId;
        Download it = obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        Context context = manager.context;
        // If the manager's context has not been set yet, the call throws an uninitialized property
        // error instead of cancelling.
        if (context != null) {
            NotificationManagerCompat.from(context).cancel(notificationId);
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
    }
}
