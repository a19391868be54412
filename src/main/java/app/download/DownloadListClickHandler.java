/*
 * Routes several callbacks from the download list into its fragment: thumbnail loading for media
 * items, free-space values arriving on an RxJava stream, and taps on list rows. A tap toggles
 * selection while an action mode is active. Otherwise it opens a completed download whose file
 * still exists, or reports why the download cannot be opened.
 */
package app.download;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import recycler.ItemAdapter;
import app.player.holder.MediaItem;
import app.player.holder.VideoViewHolder;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.rxjava3.functions.Consumer;
import app.media3.ActivityUtils;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.view.custom.RefreshLayout;
import com.code.app.view.download.DownloadListFragment;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

public final class DownloadListClickHandler implements Consumer, ItemAdapter.OnItemClickListener {

    public final DownloadListFragment fragment;

    public DownloadListClickHandler(DownloadListFragment downloadListFragment) {
        this.fragment = downloadListFragment;
    }

    /**
     * The object must be a MediaItem, or the cast fails. Loading is skipped while the fragment has
     * no activity, so views of a detached fragment get no image.
     */
    public final void showThumbnail(ImageView imageView, Object obj) {
        Fragment downloadListFragment = this.fragment;
        MediaItem mediaItem = (MediaItem) obj;
        int i = DownloadListFragment.UNUSED_INDEX;
        Intrinsics.checkNotNullParameter(downloadListFragment, "this$0");
        if (downloadListFragment.getActivity() != null) {
            VideoViewHolder.Companion companion = VideoViewHolder.Companion;
            Intrinsics.checkNotNullExpressionValue(imageView, "imageView");
            companion.loadThumbnail(imageView, mediaItem.getUrl());
        }
    }

    @Override
    public final void accept(Object obj) {
        DownloadListFragment downloadListFragment = this.fragment;
        Long l = (Long) obj;
        int i = DownloadListFragment.UNUSED_INDEX;
        Intrinsics.checkNotNullParameter(downloadListFragment, "this$0");
        Intrinsics.checkNotNullExpressionValue(l, "free");
        downloadListFragment.updateFreeSpaceInfo(l);
    }

    @Override // adapter.ItemAdapter.OnItemClickListener
    public final void onItemClick(ItemAdapter itemAdapter, View view, int i) {
        DownloadListFragment downloadListFragment = this.fragment;
        if (downloadListFragment.actionMode != null) {
            downloadListFragment.toggleSelection(i);
            return;
        }
        Object e = itemAdapter.getItem(i);
        DownloadItem downloadItem = null;
        if (e instanceof DownloadItem) {
            downloadItem = (DownloadItem) e;
        }
        if (downloadItem != null) {
            // A completed entry whose file is gone gets an error message posted through the view
            // model. Any other status shows an in-progress toast, which needs an attached
            // activity.
            if (downloadItem.download.getStatus() == DownloadStatus.COMPLETED) {
                if (downloadItem.download.fileExists()) {
                    downloadListFragment.openDownload(i, view);
                } else {
                    downloadListFragment.getViewModel().getMessage().setValue(downloadListFragment.getString(R.string.error_file_not_found_message));
                }
            } else {
                FragmentActivity activity = downloadListFragment.getActivity();
                if (activity != null) {
                    ActivityUtils.showToast(activity, R.string.error_download_inprogress, 0);
                }
            }
        }
        // Runs on every non-selection tap, including taps on rows that are not downloads. A
        // missing refresh view is ignored.
        RefreshLayout refreshLayout = (RefreshLayout) downloadListFragment.findCachedView(R.id.refreshControl);
        if (refreshLayout != null) {
            refreshLayout.requestFocus();
        }
    }
}
