package app.downloader.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import app.download.CancelLoadingAction;
import app.download.DownloadItem;
import app.download.GalleryResyncCallback;
import app.download.IdentityStringMapper;
import app.download.OpenInfoViewCoroutine;
import app.flavor.ResultCallback;
import collections.ListUtils;
import common.ListFactory;
import coroutines.CoroutineLauncher;
import delivery.DeliveryContract;
import dialogs.LoadingDialog;
import events.ListenerList;
import notification.NotificationHelper;
import ui.ActivityUtils;
import utils.ClipboardUtils;
import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;
import com.code.app.utils.GenericFileProvider;
import com.code.app.view.download.DownloadListFragment;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Left out of the build: the branches of the merged class DownloadMenuHandler that are not the
 * download list's item menu: the download manager's retry result (TotalDownloadManager's internal
 * fetchDownloads$default and a NotificationHelper, since replaced by DownloadUpdateHolder) and a
 * media library's position-discontinuity event (DeliveryContract). DownloadMenuHandler keeps the
 * item menu in the build. This file is not compiled (README).
 */
public final class DownloadMenuHandlerLibraryBranches implements ResultCallback, ListenerList.Event {
    public final int position;

    public final Object owner;

    public final Object payload;

    /**
     * Built with the TotalDownloadManager constructor. Reloads the downloads, requeues the update
     * when one is present, and always cancels the notification.
     */
    @Override
    public final void onResult(Object object) {
        TotalDownloadManager manager = (TotalDownloadManager) this.owner;
        DownloadUpdate downloadUpdate = (DownloadUpdate) this.payload;
        TotalDownloadManager.fetchDownloads$default(manager, false, 0, Integer.MAX_VALUE, null, 120);
        if (downloadUpdate != null) {
            // The retried flag is set before dispatch, so QUEUED listeners already see it.
            downloadUpdate.setRetried(true);
            TotalDownloadManager.dispatchStatus(manager, DownloadStatus.QUEUED, downloadUpdate);
        }
        // The position holds the notification id here
        new NotificationHelper(manager.context).cancel(this.position);
    }

    /**
     * Built with the two-position constructor. Here position is the discontinuity reason, and both
     * listener calls get the same value, onDiscontinuity first.
     */
    @Override
    public final void dispatchEvent(Object object) {
        DeliveryContract.Position oldPosition = (DeliveryContract.Position) this.owner;
        DeliveryContract.Position newPosition = (DeliveryContract.Position) this.payload;
        DeliveryContract.Listener listener = (DeliveryContract.Listener) object;
        listener.onDiscontinuity(this.position);
        listener.onPositionDiscontinuity(oldPosition, newPosition, this.position);
    }

    /**
     * Pairs with dispatchEvent. The position argument is used as the discontinuity reason.
     */
    public DownloadMenuHandlerLibraryBranches(int position, DeliveryContract.Position owner, DeliveryContract.Position payload) {
        this.position = position;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Pairs with onResult. The position argument is the id of the notification to cancel.
     */
    public DownloadMenuHandlerLibraryBranches(TotalDownloadManager owner, DownloadUpdate payload, int position) {
        this.owner = owner;
        this.payload = payload;
        this.position = position;
    }
}
