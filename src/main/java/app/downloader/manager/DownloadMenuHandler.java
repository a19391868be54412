/*
 * Handles the popup menu for one row of the downloads list. Each click reads the row's
 * DownloadItem and acts on it through the owning DownloadListFragment. The three copy actions put
 * the caption, its hashtags or the source URL on the system clipboard. Open-with and share turn
 * the file's URI, or failing that its path, into a string for GenericFileProvider. The other
 * actions hand off to the fragment, its view model or the info-view launcher, and those that use
 * the file first pass the fragment's isDownloadValid check.
 */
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

import app.dialog.LoadingDialog;
import app.media3.ActivityUtils;
import l4.ClipboardUtils;

import com.code.app.utils.GenericFileProvider;
import com.code.app.view.download.DownloadListFragment;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Built per row with the fragment, the row's position and its item. Because owner and payload are
 * typed Object, a wrong type only fails, with a ClassCastException, when a menu item is clicked.
 */
public final class DownloadMenuHandler implements PopupMenu.OnMenuItemClickListener {
    public final int position;

    public final Object owner;

    public final Object payload;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Both casts run before the switch, so every click, even one with an unknown id, needs
        // owner and payload to hold these types.
        DownloadListFragment fragment = (DownloadListFragment) this.owner;
        DownloadItem downloadItem = (DownloadItem) this.payload;
        switch (menuItem.getItemId()) {
            case R.id.action_copy_caption: {
                Context context = fragment.getContext();
                // getContext() is null once the fragment is detached; then no clipboard is found
                // and the copy is skipped without a message, though the ClipData is still built.
                Object systemService = context != null ? context.getSystemService("clipboard") : null;
                ClipboardManager clipboardManager = null;
                if (systemService instanceof ClipboardManager) {
                    clipboardManager = (ClipboardManager) systemService;
                }
                ClipData clipData = ClipData.newPlainText("", downloadItem.update.getDownloadGroupTitle());
                if (clipboardManager != null) {
                    ClipboardUtils.copyToClipboard(clipboardManager, clipData, fragment.getContext(),
                            R.string.message_caption_copied);
                }
                break;
            }
            case R.id.action_copy_meta: {
                LinkedList<String> tags = new LinkedList<>();
                // Each '#' followed by a run of non-whitespace is one tag, so trailing punctuation
                // is kept: "Fun day #beach #sun!" yields "beach" and "sun!", which are copied as
                // "#beach #sun!".
                Pattern pattern = Pattern.compile("#(\\S+)");
                String caption = downloadItem.update.getDownloadGroupTitle();
                // A null caption is matched as empty, which gives no tags and the no-meta toast
                // rather than a NullPointerException.
                Matcher matcher = pattern.matcher(caption == null ? "" : caption);
                while (matcher.find()) {
                    tags.add("#" + matcher.group(1));
                }
                if (tags.isEmpty()) {
                    Context context = fragment.getContext();
                    if (context != null) {
                        ActivityUtils.showToast(context, R.string.error_no_meta_found, 0);
                    }
                    break;
                }
                Context context = fragment.getContext();
                Object systemService = context != null ? context.getSystemService("clipboard") : null;
                ClipboardManager clipboardManager = null;
                if (systemService instanceof ClipboardManager) {
                    clipboardManager = (ClipboardManager) systemService;
                }
                ClipData clipData = ClipData.newPlainText("",
                        String.join(" ", tags));
                if (clipboardManager != null) {
                    ClipboardUtils.copyToClipboard(clipboardManager, clipData, fragment.getContext(),
                            R.string.message_meta_copied);
                }
                break;
            }
            case R.id.action_copy_url: {
                // The original URL wins and the download URL is the fallback; if both are null,
                // the clip text is null.
                String url = downloadItem.update.getDownloadOriginalUrl();
                if (url == null) {
                    url = downloadItem.update.getDownloadUrl();
                }
                Context context = fragment.getContext();
                Object systemService = context != null ? context.getSystemService("clipboard") : null;
                ClipboardManager clipboardManager = null;
                if (systemService instanceof ClipboardManager) {
                    clipboardManager = (ClipboardManager) systemService;
                }
                ClipData clipData = ClipData.newPlainText("", url);
                if (clipboardManager != null) {
                    ClipboardUtils.copyToClipboard(clipboardManager, clipData, fragment.getContext(),
                            R.string.message_download_url_copied);
                }
                break;
            }
            case R.id.action_info: {
                // Only this action uses position, and it passes the position rather than the item
                // to the launcher.
                app.download.OpenInfoViewCoroutineKt.launchOpenInfoView(fragment, this.position);
                break;
            }
            case R.id.action_open_with: {
                if (!fragment.isDownloadValid(downloadItem)) {
                    break;
                }
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    Uri uri = downloadItem.update.getDownloadFileUri();
                    String path;
                    // The assignment inside the condition runs only for a non-null URI; a null
                    // URI, or a null toString, falls back to the stored file path.
                    if (uri == null || (path = uri.toString()) == null) {
                        path = downloadItem.update.getDownloadFile();
                    }
                    GenericFileProvider.Companion.viewFile(activity, path);
                }
                break;
            }
            case R.id.action_rename:
                fragment.renameDownload(downloadItem);
                break;
            case R.id.action_repost:
                fragment.repostDownload(downloadItem);
                break;
            case R.id.action_resync_gallery: {
                // Gallery resync uses the plain file path, never the URI, and also needs the
                // fragment to still be attached to an activity.
                if (!fragment.isDownloadValid(downloadItem) || fragment.getActivity() == null) {
                    break;
                }
                String path = downloadItem.update.getDownloadFile();
                fragment.getViewModel().resyncToGallery(path, new GalleryResyncCallback(fragment));
                break;
            }
            case R.id.action_set_wallpaper: {
                if (!fragment.isDownloadValid(downloadItem)) {
                    break;
                }
                Context activity = fragment.getActivity();
                if (activity == null) {
                    break;
                }
                String message = fragment.getString(R.string.message_setting_wallpaper);
                ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
                String cancelText = activity.getString(R.string.btn_cancel);
                // The dialog is shown before the URI is checked, so it is already up on both
                // branches below; CancelLoadingAction is its cancel action.
                LoadingDialog.INSTANCE.show(activity, R.raw.defaultloading, scaleType, message, false, cancelText,
                        false, CancelLoadingAction.INSTANCE);
                Uri uri = downloadItem.update.getDownloadFileUri();
                // Unlike share and open-with, there is no fallback to the file path here; a null
                // URI gives the error toast instead.
                if (uri != null) {
                    fragment.getViewModel().setWallpaper(uri);
                } else {
                    ActivityUtils.showToast(activity, R.string.error_open_file, 0);
                }
                break;
            }
            case R.id.action_share: {
                if (!fragment.isDownloadValid(downloadItem)) {
                    break;
                }
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    Uri uri = downloadItem.update.getDownloadFileUri();
                    String path;
                    if (uri == null || (path = uri.toString()) == null) {
                        path = downloadItem.update.getDownloadFile();
                    }
                    GenericFileProvider.Companion.shareFile(activity, path);
                }
                break;
            }
            default:
                break;
        }
        // Returns true for every id, unknown ones included, so the click is consumed even when
        // nothing was done.
        return true;
    }

    public DownloadMenuHandler(DownloadListFragment owner, int position, DownloadItem payload) {
        this.owner = owner;
        this.position = position;
        this.payload = payload;
    }
}
