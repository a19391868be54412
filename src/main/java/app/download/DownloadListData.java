package app.download;

import android.view.View;

import com.code.app.view.download.DownloadListFragment;

import java.util.ArrayList;

/**
 * Keeps a list of items together with the view and fragment it was built for.
 */
public final class DownloadListData {

    public final ArrayList items;
    public final View view;
    public final DownloadListFragment fragment;

    public DownloadListData(ArrayList items, View view, DownloadListFragment fragment) {
        this.items = items;
        this.view = view;
        this.fragment = fragment;
    }
}
