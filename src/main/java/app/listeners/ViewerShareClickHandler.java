package app.listeners;

/**
 * The download list's share click in the media viewer: shares the shown item. It stood in
 * ViewClickHandler as kind 1 and comes into the build with the download list.
 */
public final class ViewerShareClickHandler implements android.view.View.OnClickListener {

    public final Object argument;
    public final int kind;
    public final Object target;

    public ViewerShareClickHandler(Object target, Object argument, int kind) {
        this.kind = kind; this.target = target; this.argument = argument;
    }

    @Override public final void onClick(android.view.View view) {
        switch (kind) {
            // The list must be the one the viewer displays, in the same order, because the
            // viewer's position indexes it. Nothing happens when the viewer or the activity is
            // null.
            case 1: { com.code.app.view.download.DownloadListFragment target = (com.code.app.view.download.DownloadListFragment) this.target; java.util.ArrayList mediaDisplayList = (java.util.ArrayList) argument; int unusedIndex = com.code.app.view.download.DownloadListFragment.UNUSED_INDEX; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "this$0"); kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaDisplayList, "$mediaDisplayList"); viewer.MediaViewer viewer = target.viewer; if (viewer != null) { int position = viewer.getViewerDialog().getViewerView().getCurrentPosition(); androidx.fragment.app.FragmentActivity activity = target.getActivity(); if (activity != null) { com.code.app.utils.GenericFileProvider.Companion.shareFile(activity, ((app.player.holder.MediaItem) mediaDisplayList.get(position)).getUrl()); } } break; }
        }
    }
}
