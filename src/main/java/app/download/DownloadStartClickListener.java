/*
 * For type 0, starts downloads from the presenter's input list; any other type reposts a URL to
 * the app through the fragment's content selector. The download path first clears the copied URL's
 * session. It then collects every item marked to download, swapping a master item for its selected
 * child, and rewrites each title and file name. Next it validates titles and time ranges. Invalid
 * items get a message, and the first one is scrolled to and focused. A valid list is refused if it
 * holds a YouTube or embedded video. Otherwise the files download to the default folder, or the
 * user picks a folder when the always-ask preference is set.
 */
package app.download;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import recycler.ItemAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.promo.FileUtils;
import app.util.AppUtils;
import com.code.app.downloader.model.FileInfo;
import com.code.app.sheetview.SheetView;
import com.code.app.view.download.DownloadInputView;
import com.code.app.view.download.DownloadListFragment;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DownloadStartClickListener implements View.OnClickListener {

    public final int type;
    /**
     * For type 0 this is the copied-URL ObjectRef; otherwise the DownloadListFragment.
     */
    public final Object first;
    /**
     * For type 0 this is the DownloadPresenter; otherwise the URL string to repost.
     */
    public final Object second;

    public DownloadStartClickListener(Object first, Object second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {

        switch (type) {

            case 0:
                ObjectRef objectRef = (ObjectRef) first;
                DownloadPresenter downloadPresenter = (DownloadPresenter) second;
                Intrinsics.checkNotNullParameter(objectRef, "$copiedUrl");
                Intrinsics.checkNotNullParameter(downloadPresenter, "this$0");
                // The session is cleared before the activity and input view checks, so it is
                // cleared even when the click stops early.
                String str = (String) objectRef.element;
                if (str != null) {
                    downloadPresenter.getSocialInteractor().get().clearSession(str);
                }
                FragmentActivity activity = downloadPresenter.activity;
                // Without an attached activity or input view, nothing beyond the session clearing
                // happens.
                if (activity == null) {
                    return;
                }
                DownloadInputView inputView = downloadPresenter.inputView;
                if (inputView == null) {
                    return;
                }

                // Holds the files to download in adapter order; it stays empty when no item is
                // marked, which leads to the list-empty toast at the end.
                final List<FileInfo> arrayList = new ArrayList<>(); // fileList

                ItemAdapter<FileInfo, ?> itemAdapter = inputView.adapter;

                if (itemAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                } else {
                    // The item count is taken once before the loop, and each index is read back
                    // through inputView.adapter.
                    final int hash = itemAdapter.getItemCount();
                    for (int i2 = 0; i2 < hash; i2++) {

                        ItemAdapter<FileInfo, ?> itemAdapter2 = inputView.adapter;
                        if (itemAdapter2 != null) {
                            FileInfo fileInfo = itemAdapter2.getItem(i2);
                            // Null items and items whose willDownload flag is off are skipped.
                            if (fileInfo != null && fileInfo.getWillDownload()) {

                                // A master file downloads its selected child, which inherits the chosen region
                                FileInfo fileInfo2 = fileInfo;
                                if (fileInfo2.isMasterFile() || fileInfo2.hasChildren()) {

                                    List<FileInfo> children = fileInfo2.getChildren();
                                    // A child replaces the parent only when the children list is
                                    // non-empty and selectedChild is not negative. Otherwise the
                                    // parent itself is downloaded.
                                    if (children != null && !children.isEmpty() && fileInfo2.getSelectedChild() >= 0) {

                                        fileInfo2 = children.get(fileInfo2.getSelectedChild());
                                        // The child takes the region length, downloadable flag,
                                        // start and end from the parent item.
                                        fileInfo2.setRegionLength(fileInfo.getRegionLength());
                                        fileInfo2.setRegionDownloadable(fileInfo.isRegionDownloadable());
                                        fileInfo2.setRegionStart(fileInfo.getRegionStart());
                                        fileInfo2.setRegionEnd(fileInfo.getRegionEnd());
                                    }
                                }
                                FileInfo fileInfo3 = fileInfo2;
                                // The sanitized name is split into base and extension.
                                // extension_old_name keeps the original extension as a fallback
                                // for the rename below.
                                String sanitizeFileName = FileUtils.sanitizeFileName(fileInfo3.getFileName());
                                File file = new File(sanitizeFileName);
                                String nameWithoutExtension = FilesKt.getNameWithoutExtension(file);
                                String extension_old_name = FilesKt.getExtension(file);
                                boolean z = nameWithoutExtension.length() <= 0;
                                // If the sanitized base name is empty or differs from the title,
                                // the name is rebuilt from the title, or from the file name when
                                // the title is null. A null title never equals the base name, so
                                // that case always rebuilds from the file name. Example: file name
                                // "clip.mp4" with title "My clip" becomes a file "My clip" with no
                                // extension, while title "clip" keeps "clip.mp4".
                                if (z || !Intrinsics.areEqual(fileInfo.getTitle(), nameWithoutExtension)) {
                                    String base_name = fileInfo.getTitle();
                                    String sanitizeFileName2 = FileUtils.sanitizeFileName(base_name != null ? base_name : fileInfo.getFileName());
                                    file = new File(sanitizeFileName2);
                                }
                                // The title becomes the trimmed base name. The file name
                                // re-attaches the new extension, or else the old one, or else
                                // none. Continuing the example, "My clip" has no new extension, so
                                // the name becomes "My clip.mp4". A title containing a dot is
                                // split at its last dot, so "Part 1.5" gives title "Part 1" and
                                // extension "5".
                                String obj = StringsKt.trim(FilesKt.getNameWithoutExtension(file)).toString();
                                String newExtension = FilesKt.getExtension(file);
                                fileInfo3.setTitle(obj);
                                boolean z2 = newExtension.length() > 0;
                                if (z2) {
                                    fileInfo3.setFileName(obj + "." + newExtension);
                                } else {
                                    boolean z3 = extension_old_name.length() > 0;
                                    if (z3) {
                                        fileInfo3.setFileName(obj + "." + extension_old_name);
                                    } else {
                                        fileInfo3.setFileName(obj);
                                    }
                                }
                                boolean z4 = extension_old_name.length() == 0;
                                boolean z5 = newExtension.length() == 0;
                                // Items with any known extension, old or new, are added directly.
                                // Only those with neither go through the URL-based lookup below.
                                if (!z4 || !z5) {
                                    arrayList.add(fileInfo3);
                                } else {
                                    // No extension known yet: try to derive one from the url
                                    if (!fileInfo3.isFetched()) {
                                        // Only items not yet fetched are resolved, and only when
                                        // the current file name still has no extension.
                                        boolean z6 = FilesKt.getExtension(new File(fileInfo3.getFileName())).length() == 0;
                                        if (z6) {
                                            AppUtils appUtils = AppUtils.INSTANCE;
                                            // resolveFileName is given only the URL. When it
                                            // yields a name with an extension, that extension is
                                            // appended; for example, a resolved "video.mp4" turns
                                            // "My clip" into "My clip.mp4".
                                            String resolvedFileName = appUtils.resolveFileName(fileInfo3.getUrl(), null, null);
                                            boolean z7 = resolvedFileName.length() > 0;
                                            if (z7) {
                                                String extension = FilesKt.getExtension(new File(resolvedFileName));
                                                boolean z8 = extension.length() > 0;
                                                if (z8) {
                                                    StringBuilder sb = new StringBuilder();
                                                    sb.append(fileInfo3.getFileName());
                                                    sb.append('.');
                                                    sb.append(extension);
                                                    fileInfo3.setFileName(sb.toString());
                                                }
                                            }
                                        }
                                    }
                                    // The item is added whether or not an extension was found.
                                    arrayList.add(fileInfo3);
                                }
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("adapter");
                            throw null;
                        }
                    }

                    // An empty list skips validation and falls through to the list-empty toast.
                    if (!arrayList.isEmpty()) {
                        // Resources are read once, so every item is checked against the same
                        // maximum title length and the same messages.
                        int integer = inputView.getResources().getInteger(R.integer.file_name_max_length);
                        String string = inputView.getResources().getString(R.string.error_file_name_too_long);
                        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.st…error_file_name_too_long)");
                        String string2 = inputView.getResources().getString(R.string.error_file_empty);
                        Intrinsics.checkNotNullExpressionValue(string2, "resources.getString(R.string.error_file_empty)");
                        String str2 = inputView.getResources().getString(R.string.error_invalid_time);
                        Intrinsics.checkNotNullExpressionValue(str2, "resources.getString(R.string.error_invalid_time)");
                        FileInfo fileInfo4 = null;
                        Iterator<FileInfo> it = arrayList.iterator();
                        // z9 records whether any item failed; fileInfo4 keeps the first failing
                        // item in list order.
                        boolean z9 = false;

                        // Validate titles and selected time ranges, remembering the first invalid item
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            } else {
                                FileInfo fileInfo5 = it.next();
                                String title = fileInfo5.getTitle();
                                // A null or empty title fails with the empty-file message, and
                                // that item skips the other checks.
                                boolean z10 = title == null || title.length() == 0;
                                if (z10) {
                                    if (fileInfo4 == null) {
                                        fileInfo4 = fileInfo5;
                                    }
                                    fileInfo5.setValidateMessage(string2);
                                    z9 = true;
                                } else {
                                    String title2 = fileInfo5.getTitle();
                                    Intrinsics.checkNotNull(title2);
                                    String str3 = title2;
                                    // Length is counted in UTF-16 chars against the
                                    // file_name_max_length integer resource.
                                    if (str3.length() > integer) {
                                        if (fileInfo4 == null) {
                                            fileInfo4 = fileInfo5;
                                        }
                                        fileInfo5.setValidateMessage(string);
                                        z9 = true;
                                    } else if (fileInfo5.isRegionDownloadable() && fileInfo5.getRegionLength() > 0) {
                                        // A range fails when an end of at least 1 is not after the
                                        // start, or when the end exceeds the length. With length
                                        // 60: start 10 and end 5 fails, start 10 and end 0 passes,
                                        // and end 61 fails.
                                        if ((1 <= fileInfo5.getRegionEnd() && fileInfo5.getRegionEnd() <= fileInfo5.getRegionStart()) || fileInfo5.getRegionEnd() > fileInfo5.getRegionLength()) {
                                            if (fileInfo4 == null) {
                                                fileInfo4 = fileInfo5;
                                            }
                                            fileInfo5.setValidateMessage(str2);
                                            z9 = true;
                                        }
                                    }
                                }
                            }
                        }
                        // The whole list is rebound so the new validation messages appear.
                        if (z9) {
                            RecyclerView.Adapter listAdapter = inputView.adapter;
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                throw null;
                            }
                        }
                        if (fileInfo4 != null) {
                            ItemAdapter listAdapter2 = inputView.adapter;
                            if (listAdapter2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                throw null;
                            }
                            // The first failing item is searched for among the adapter's own
                            // items. If it is not there, indexOf returns -1 and no scrolling or
                            // focusing happens.
                            final int indexOf = listAdapter2.items.indexOf(fileInfo4);
                            boolean z11 = false;
                            if (indexOf >= 0) {
                                ItemAdapter itemAdapter3 = inputView.adapter;
                                if (itemAdapter3 != null) {
                                    // The index is bounds-checked again against the current
                                    // adapter before scrolling.
                                    if (indexOf < itemAdapter3.items.size()) {
                                        z11 = true;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                    throw null;
                                }
                            }
                            if (z11) {
                                RecyclerView recyclerView = (RecyclerView) inputView.findViewCached(R.id.listView);
                                if (recyclerView != null) {
                                    recyclerView.scrollToPosition(indexOf);
                                }
                                RecyclerView recyclerView2 = (RecyclerView) inputView.findViewCached(R.id.listView);
                                // The holder is looked up by layout position first, then by
                                // adapter position. If neither is bound after the scroll, focus is
                                // not moved.
                                RecyclerView.ViewHolder viewHolder = recyclerView2 == null ? null : recyclerView2.findViewHolderForPosition(indexOf);
                                if (viewHolder == null) {
                                    RecyclerView recyclerView3 = (RecyclerView) inputView.findViewCached(R.id.listView);
                                    viewHolder = recyclerView3 == null ? null : recyclerView3.findViewHolderForAdapterPosition(indexOf);
                                }
                                if (viewHolder != null) {
                                    // Focus goes to the row's etName field so the flagged name can
                                    // be edited.
                                    View view2 = (EditText) viewHolder.itemView.findViewById(R.id.etName);
                                    if (view2 != null) {
                                        view2.requestFocus();
                                    }
                                }
                            }
                        }
                        // Only a fully valid list reaches the content checks. YouTube items are
                        // checked first, then embedded ones, and either kind stops the download
                        // with its own toast.
                        if (!z9) {
                            boolean z12 = false;
                            if (true != arrayList.isEmpty()) {
                                Iterator<FileInfo> it2 = arrayList.iterator();
                                while (true) {
                                    if (!it2.hasNext()) {
                                        break;
                                    } else {
                                        FileInfo fileInfo6 = it2.next();
                                        // An item counts when it is flagged as a YouTube video or
                                        // when the presenter's isYoutubeUrl accepts its URL.
                                        if (fileInfo6.isYoutubeVideo() || downloadPresenter.isYoutubeUrl(fileInfo6.getUrl())) {
                                            z12 = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!z12) {
                                boolean z13 = false;
                                if (true != arrayList.isEmpty()) {
                                    Iterator<FileInfo> it3 = arrayList.iterator();
                                    while (true) {
                                        if (!it3.hasNext()) {
                                            break;
                                        } else if (it3.next().isEmbedded()) {
                                            z13 = true;
                                            break;
                                        }
                                    }
                                }
                                if (!z13) {
                                    SharedPreferences sharedPreferences = downloadPresenter.getPreferences().get();
                                    String string3 = downloadPresenter.getContext().getString(R.string.pref_key_download_location_always_ask);
                                    // With always-ask on (default false), a sheet offers a new
                                    // folder, the default folder or the recent folder, each
                                    // handler getting the same file list and activity. Otherwise
                                    // the list goes straight to the default location.
                                    if (sharedPreferences.getBoolean(string3, false)) {
                                        SheetView create = SheetView.Companion.create(activity);
                                        create.setMessageRes(R.string.message_select_download_folder, false);
                                        // The submessage shows both the default and the recent
                                        // download location.
                                        String string4 = activity.getString(R.string.message_select_download_folder_submessage, downloadPresenter.getDownloadLocation(), downloadPresenter.getRecentLocation());
                                        Intrinsics.checkNotNullExpressionValue(string4, "activity.getString(\n    …n()\n                    )");
                                        create.addText(string4, false, null, null, null, null, null, null, null, false, null);
                                        create.setTitle(R.string.btn_select_folder, R.drawable.ic_add_black_24dp, false, null, new StorageAccessAction(downloadPresenter, activity, arrayList));
                                        create.setTitle(R.string.btn_use_default_folder, R.drawable.ic_folder_black_24dp, false, null, new SortByOrderClick(downloadPresenter, arrayList, activity));
                                        String string5 = downloadPresenter.getLangContext().getString(R.string.btn_recent_folder);
                                        Intrinsics.checkNotNullExpressionValue(string5, "langContext.getString(R.string.btn_recent_folder)");
                                        create.addButton(string5, R.drawable.ic_history_black_24dp, false, null, null, null, null, null, null, new SortByFieldClick(downloadPresenter, arrayList, activity));
                                        create.addSpace();
                                        create.show(null);
                                        // dismissDialogs runs right after the sheet's show call
                                        // here, and after requestFolderAndDownload in the direct
                                        // path.
                                        downloadPresenter.dismissDialogs();
                                        return;
                                    }
                                    downloadPresenter.requestFolderAndDownload(arrayList, downloadPresenter.getDownloadLocation(), activity);
                                    downloadPresenter.dismissDialogs();
                                    return;
                                }
                                downloadPresenter.showToast(R.string.error_downloads_contains_unsupported_embedded_video);
                                return;
                            }
                            downloadPresenter.showToast(R.string.error_downloads_contains_unsupported_youtube_video);
                            return;
                        }
                        // Validation failures end here, after the messages, list refresh and focus
                        // above have been applied.
                        downloadPresenter.showToast(R.string.error_download_list_not_validated);
                        return;
                    }
                    downloadPresenter.showToast(R.string.error_download_list_empty);
                }

                break;

            default:
                DownloadListFragment downloadListFragment = (DownloadListFragment) first;
                // For this branch, second must be a non-null String, or the parameter check below
                // fails.
                String str4 = (String) second;
                Intrinsics.checkNotNullParameter(downloadListFragment, "this$0");
                Intrinsics.checkNotNullParameter(str4, "$it");
                downloadListFragment.repostToApp(downloadListFragment.getContentSelector(str4));
        }
    }
}
