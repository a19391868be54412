/*
 * Dispatches a click to one of three actions by the type given at construction. Type 0 lets the
 * user pick a download directory for a DownloadListFragment. Type 1 asks the hosting activity for
 * another page. Any other value notifies a dismiss callback and cancels the dialog kept in the
 * static DialogHolder slot. The untyped target must be of the class each branch casts to.
 */
package app.download;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.paging.PagingCallback;
import callbacks.DismissCallback;
import com.code.app.view.download.DownloadListFragment;
import dialogs.DialogHolder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import logging.Logger;
import app.flavor.ResultCallback;
import dalraria.StorageHandler;
import dalraria.StorageManager2;
import dalraria.StorageRouter;

public final class DialogClickListener implements View.OnClickListener {

    public final int type;
    public final Object target;

    public DialogClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        switch (type) {
            case 0:
                DownloadListFragment downloadListFragment = (DownloadListFragment) target;
                Intrinsics.checkNotNullParameter(downloadListFragment, "this$0");
                FragmentActivity activity = downloadListFragment.getActivity();
                // A fragment no longer attached to an activity ignores the click.
                if (activity == null) {
                    return;
                }
                StorageManager2 storageManager2 = StorageManager2.INSTANCE;
                final StorageHandler handler = storageManager2.getHandler(activity);
                ((ResultCallback) activity).onResult(handler);
                String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "getExternalStorageDirectory().absolutePath");
                ((StorageRouter) handler).initWith(activity, absolutePath);
                // The chosen directory is delivered to a StoragePickCallback that holds both the
                // fragment and the activity.
                handler.pickDirectory(activity, null, !StringsKt.contains("tiktok", "_kc", false), new StoragePickCallback(downloadListFragment, activity));

                break;

            case 1:
                Fragment fragment = (DownloadListFragment) target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentActivity activity1 = fragment.getActivity();
                // An activity that does not implement PagingCallback, or a missing activity, makes
                // this click do nothing.
                PagingCallback pagingCallback = activity1 instanceof PagingCallback ? (PagingCallback) activity1 : null;
                if (pagingCallback != null) {
                    pagingCallback.onPageRequested();
                }

                break;

            default:
                // Here the target may be null; the callback is then skipped, but the dialog is
                // still cancelled.
                DismissCallback dismissCallback = (DismissCallback) target;
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
                // A failure while cancelling is logged and swallowed, so the static slot below is
                // still cleared.
                try {
                    Dialog dialog = DialogHolder.dialog;
                    if (dialog != null) {
                        dialog.cancel();
                    }
                } catch (Throwable th) {
                    Logger.instance.d(th);
                }
                // Clearing the shared slot drops the reference to the cancelled dialog, so a later
                // close finds nothing to cancel.
                DialogHolder.dialog = null;

                break;
        }
    }
}
