/*
 * Reacts to each new download list: it hides loading, stops the refresh spinner and shows or hides
 * the empty-list message. The message text depends on the view model's status and file-type
 * filters. It also applies two one-time preference changes that are each guarded by their own
 * flag. Last, it scrolls to a pending URL if the fragment holds one. All state read and written
 * lives on the fragment, its view model and its preferences.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import recycler.ItemAdapter;
import ui.ListFactory;
import kotlin.jvm.internal.Intrinsics;
import network.NetworkUtils;
import text.StringUtils;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.view.custom.EmptyMessageView;
import com.code.app.view.custom.RefreshLayout;
import com.code.app.view.download.DownloadListFragment;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import java.util.List;

public final class DownloadListObserver implements Observer {

    public final DownloadListFragment fragment;

    public DownloadListObserver(DownloadListFragment downloadListFragment) {
        this.fragment = downloadListFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        DownloadListFragment downloadListFragment = this.fragment;
        List list = (List) obj;
        int i = DownloadListFragment.UNUSED_INDEX;
        Intrinsics.checkNotNullParameter(downloadListFragment, "this$0");
        // Loading is hidden before the attachment check, so it also clears when the fragment has
        // no context or adapter.
        downloadListFragment.hideLoading();
        if (downloadListFragment.getContext() != null && downloadListFragment.adapter != null) {
            int i2 = R.id.refreshControl;
            ((RefreshLayout) downloadListFragment.findCachedView(i2)).setRefreshing(false);
            ItemAdapter itemAdapter = downloadListFragment.adapter;
            // Android visibility codes: 0 is VISIBLE and 8 is GONE. The empty message shows only
            // when the adapter has no items and the network is connected. An empty list while
            // offline also hides it.
            int i3 = 0;
            boolean z = itemAdapter != null && itemAdapter.getItemCount() == 0;
            if (z) {
                Context requireContext = downloadListFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                if (!NetworkUtils.INSTANCE.isConnected(requireContext)) {
                    i3 = 8;
                }
            } else {
                i3 = 8;
            }
            // Calls setVisibility only when the value actually changes.
            if (i3 != ((EmptyMessageView) downloadListFragment.findCachedView(R.id.emptyMessage)).getVisibility()) {
                ((EmptyMessageView) downloadListFragment.findCachedView(R.id.emptyMessage)).setVisibility(i3);
            }
            // Picks the empty-list text for the active status filter. A null filter, or any status
            // not listed, keeps the general message.
            DownloadStatus filterByStatus = downloadListFragment.getViewModel().getFilterByStatus();
            DownloadStatus downloadStatus = DownloadStatus.DOWNLOADING;
            int i4 = R.string.message_empty_download_list;
            if (filterByStatus == downloadStatus) {
                i4 = R.string.message_empty_downloading_list;
            } else if (filterByStatus == DownloadStatus.QUEUED) {
                i4 = R.string.message_empty_download_queued_list;
            } else if (filterByStatus == DownloadStatus.PAUSED) {
                i4 = R.string.message_empty_download_paused_list;
            } else if (filterByStatus == DownloadStatus.COMPLETED) {
                i4 = R.string.message_empty_completed_list;
            } else if (filterByStatus == DownloadStatus.ERROR) {
                i4 = R.string.message_empty_download_failed_list;
            }
            // File-type codes: 0 is gif, 1 is image, 2 is video and 4 is file. Any other code, 3
            // included, gives an empty label and no suffix.
            int filterByFileType = downloadListFragment.getViewModel().getFilterByFileType();
            String string = filterByFileType != 0 ? filterByFileType != 1 ? filterByFileType != 2 ? filterByFileType != 4 ? "" : downloadListFragment.getString(R.string.title_file_type_file) : downloadListFragment.getString(R.string.title_file_type_video) : downloadListFragment.getString(R.string.title_file_type_image) : downloadListFragment.getString(R.string.title_file_type_gif);
            Intrinsics.checkNotNullExpressionValue(string, "when (viewModel.filterBy\u2026     else -> \"\"\n        }");
            ((EmptyMessageView) downloadListFragment.findCachedView(R.id.emptyMessage)).setMessage(downloadListFragment.getString(i4) + (string.length() > 0 ? " (" + string + ")" : ""));
            // The flag is written before the item count is checked. The notice is therefore used
            // up even when the list is empty and no dialog appears.
            if (!StringUtils.matches("tiktok", "_kc", false)
                    && !((SharedPreferences) downloadListFragment.getPreferences2().get()).getBoolean("notified_new_storage_privacy", false)) {
                Object obj3 = downloadListFragment.getPreferences2().get();
                Intrinsics.checkNotNullExpressionValue(obj3, "preferences.get()");
                SharedPreferences.Editor edit = ((SharedPreferences) obj3).edit();
                Intrinsics.checkNotNullExpressionValue(edit, "editor");
                edit.putBoolean("notified_new_storage_privacy", true);
                edit.apply();
                ItemAdapter itemAdapter2 = downloadListFragment.adapter;
                if ((itemAdapter2 != null ? itemAdapter2.getItemCount() : 0) > 0) {
                    FragmentActivity activity = downloadListFragment.getActivity();
                    if (activity != null) {
                        ListFactory.alert(activity, null, StoragePrivacyDialog.INSTANCE);
                    }
                }
            }
            // Compares the literal "tiktok" with two names. When one matches and every download is
            // completed, parallel segments are turned on once, with a separate flag recording that
            // this was done.
            if ((Intrinsics.areEqual("tiktok", "internet") || Intrinsics.areEqual("tiktok", "finsta")) && downloadListFragment.getViewModel().getSummary().getCompletedCount() == downloadListFragment.getViewModel().getSummary().getTotalCount()) {
                SharedPreferences sharedPreferences2 = (SharedPreferences) downloadListFragment.getPreferences2().get();
                if (!sharedPreferences2.getBoolean("parallel_segments_internet_downloader", false)) {
                    SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                    Intrinsics.checkNotNullExpressionValue(edit2, "editor");
                    edit2.putBoolean("parallel_segments_internet_downloader", true);
                    // Also writes the user-facing parallel-segments setting, so the preference
                    // screen shows the change.
                    edit2.putBoolean(downloadListFragment.getString(R.string.pref_key_download_parallel_segments), true);
                    edit2.apply();
                }
            }
        }
        // Runs even when the fragment is detached. The URL is cleared after one scroll, so later
        // list updates do not scroll again.
        String str = downloadListFragment.pendingUrl;
        if (!(str == null || str.length() == 0)) {
            String str2 = downloadListFragment.pendingUrl;
            Intrinsics.checkNotNull(str2);
            downloadListFragment.scrollToUrl(str2);
            downloadListFragment.pendingUrl = null;
        }
    }
}
