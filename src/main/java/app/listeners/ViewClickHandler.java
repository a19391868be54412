package app.listeners;

/**
 * Kind 0 handles a selection in a sheet, and kind 1 shares the shown media. Kind 2, or any other
 * value, closes the sheet and finishes MainActivity.
 */
public final class ViewClickHandler implements android.view.View.OnClickListener {

    public final Object argument;
    public final int kind;
    public final Object target;

    public ViewClickHandler(Object target, Object argument, int kind) {
        this.kind = kind; this.target = target; this.argument = argument;
    }

    @Override public final void onClick(android.view.View view) {
        switch (kind) {
            // The callback runs first. dismissedByUser is set before dismiss(), so the dismiss
            // listener sees a user dismissal.
            case 0: { gh.SelectionCallback callback = (gh.SelectionCallback) target; com.code.app.sheetview.SheetView sheetView = (com.code.app.sheetview.SheetView) argument; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sheetView, "$this_apply"); kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "v"); callback.invoke(view); sheetView.dismissedByUser = true; g.SheetDialog dialog = sheetView.dialog; if (dialog != null) { dialog.dismiss(); } break; }
            // The list must be the one the viewer displays, in the same order, because the
            // viewer's position indexes it. Nothing happens when the viewer or the activity is
            // null.
            case 1: { com.code.app.view.download.DownloadListFragment target = (com.code.app.view.download.DownloadListFragment) this.target; java.util.ArrayList mediaDisplayList = (java.util.ArrayList) argument; int unusedIndex = com.code.app.view.download.DownloadListFragment.UNUSED_INDEX; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "this$0"); kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaDisplayList, "$mediaDisplayList"); ke.MediaViewer viewer = target.viewer; if (viewer != null) { int position = viewer.viewerDialog.viewerView.getCurrentPosition$mediaviewer_release(); androidx.fragment.app.FragmentActivity activity = target.getActivity(); if (activity != null) { com.code.app.utils.GenericFileProvider.FileOpener opener = com.code.app.utils.GenericFileProvider.opener; com.code.app.utils.GenericFileProvider.FileOpener.shareFile(activity, ((app.player.holder.MediaItem) mediaDisplayList.get(position)).url); } } break; }
            default: { com.code.app.sheetview.SheetView sheetView = (com.code.app.sheetview.SheetView) argument; android.app.Activity mainActivity = (com.code.app.view.main.MainActivity) target; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sheetView, "$this_apply"); kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainActivity, "this$0"); sheetView.dismissDialog(); mainActivity.finish(); break; }
        }
    }

    /**
     * Shortcut constructor for kind 2.
     */
    public ViewClickHandler(com.code.app.sheetview.SheetView sheetView, com.code.app.view.main.MainActivity mainActivity) {
        this.kind = 2; this.argument = sheetView; this.target = mainActivity;
    }
}
